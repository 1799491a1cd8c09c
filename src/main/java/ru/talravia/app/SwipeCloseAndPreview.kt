/*
 * Callback for a swiped row that closes the open swipe and shows the row as a chat preview.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

internal class SwipeCloseAndPreview(
    private val displayRow: ChatListDisplayRow,
    private val openedSwipeRowKey: MutableState<String?>,
    private val previewChatRow: MutableState<ChatListDisplayRow?>,
) : () -> Unit {
    override fun invoke() {
        // Call history entries have no chat preview.
        if (!displayRow.isCallHistoryEntry) {
            // The swipe is closed first, so no row stays swiped open behind the preview.
            openedSwipeRowKey.value = null
            previewChatRow.value = displayRow
        }
    }
}
