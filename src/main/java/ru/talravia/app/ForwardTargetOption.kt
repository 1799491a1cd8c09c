/*
 * Immutable option record: key, titles, kind and chat id are required; avatar, peer, member ids
 * and name default empty.
 */
package ru.talravia.app

data class ForwardTargetOption(
    val key: String,
    val title: String,
    val subtitle: String,
    val kind: ForwardTargetKind,
    val chatId: String,
    val avatarUrl: String? = null,
    val peerUserId: String? = null,
    val usersIds: List<String> = emptyList(),
    val chatName: String? = null
)
