/*
 * Describes one public channel search result, including admin, member count and blocked state.
 */
package ru.talravia.core.network

data class SearchPublicChannel(
    val chatId: String,
    val name: String,
    val imageUrl: String?,
    val adminId: String,
    val channelUsername: String,
    val usersCount: Int,
    val isBlocked: Boolean,
)
