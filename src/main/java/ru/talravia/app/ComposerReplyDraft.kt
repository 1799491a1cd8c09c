package ru.talravia.app

/**
 * Message being replied to, with sender id and author name stored separately.
 */
internal data class ComposerReplyDraft(
    val messageId: String,
    val senderId: String,
    val author: String,
    val previewText: String,
)

/** The reply a message sent with this draft carries: the replied message, its sender and its preview. */
internal fun ComposerReplyDraft.toReplyPayload(): ParsedReplyPayload = ParsedReplyPayload(messageId, senderId, author, previewText)
