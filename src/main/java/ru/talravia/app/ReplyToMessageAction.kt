/*
 * Starts a reply to the bound message. Any edit in progress is cleared first, then a reply draft
 * built from the message and the current sender handles is stored in pendingReply.
 */
package ru.talravia.app

internal class ReplyToMessageAction(
    private val message: ru.talravia.core.network.PrivateChatMessage,
    private val editingMessageId: androidx.compose.runtime.MutableState<String?>,
    private val editingReplyPayload: androidx.compose.runtime.MutableState<ParsedReplyPayload?>,
    private val senderHandles: androidx.compose.runtime.MutableState<Map<String, String>>,
    private val pendingReply: androidx.compose.runtime.MutableState<ComposerReplyDraft?>,
) : () -> Unit {
    override fun invoke() {
        // Editing state is reset before the draft is set, so the composer does not hold an edit
        // and a reply at the same time.
        clearEditingMessage(
            editingMessageId = editingMessageId,
            editingReplyPayload = editingReplyPayload,
        )
        pendingReply.value = buildGroupReplyDraft(
            message = message,
            senderHandles = senderHandles.value,
        )
    }
}
