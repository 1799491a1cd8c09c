/*
 * Result of opening a channel link: the chat id plus joined and blocked flags.
 */
package ru.talravia.core.network

data class ChannelLinkOpenResult(
    val chatId: String,
    val joined: Boolean,
    val isBlocked: Boolean
)
