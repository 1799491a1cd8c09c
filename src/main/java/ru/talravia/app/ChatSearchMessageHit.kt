/*
 * Holds one message search hit: its chat, message id, text and creation time.
 */
package ru.talravia.app

internal data class ChatSearchMessageHit(
    val chatId: String,
    val messageId: String,
    val text: String,
    val createdAtMs: Long,
)
