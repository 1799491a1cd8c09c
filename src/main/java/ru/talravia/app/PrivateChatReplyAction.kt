/*
 * Starts a reply to a fixed message. Any edit in progress is cleared first, and then a reply draft
 * built from the current user, peer handle and message is placed in pendingReply.
 */
package ru.talravia.app

import ru.talravia.core.network.PrivateChatMessage

internal class PrivateChatReplyAction(
    private val message: PrivateChatMessage,
    private val editingMessageId: androidx.compose.runtime.MutableState<String?>,
    private val editingReplyPayload: androidx.compose.runtime.MutableState<ParsedReplyPayload?>,
    private val currentUserId: String,
    private val currentUsername: androidx.compose.runtime.MutableState<String>,
    private val peerHandle: androidx.compose.runtime.MutableState<String>,
    private val pendingReply: androidx.compose.runtime.MutableState<ComposerReplyDraft?>
) : () -> Unit {
    override fun invoke() {
        clearEditingMessage(editingMessageId, editingReplyPayload)
        // currentUsername and peerHandle are passed as state holders rather than strings, so
        // buildReplyDraft can read their values at tap time.
        pendingReply.value = buildReplyDraft(currentUserId, currentUsername, peerHandle, message)
    }
}
