/*
 * Carries a message id, sender id and name, and preview text for a reply.
 */
package ru.talravia.app

data class ParsedReplyPayload(
    val messageId: String,
    val senderId: String,
    val senderName: String,
    val previewText: String,
)
