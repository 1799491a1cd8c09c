/*
 * Click handler that flips a chat's pin state locally by storing the inverse of row.pinned under
 * the row's chat id.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

internal class TogglePinnedOverride(
    private val row: ChatListRowModel,
    private val localPinnedOverrides: MutableState<Map<String, Boolean>>
) : () -> Unit {
    override fun invoke() {
                        // The value comes from row.pinned, not from an existing override. Two
                        // calls with the same row both store the same value, for example false
                        // when pinned is true.
                        val currentPinned = row.pinned
                        val nextPinned = !currentPinned
                        // Map plus a pair yields a new map that replaces any earlier entry for
                        // this chatId. Assigning it to the state notifies its readers.
                        localPinnedOverrides.value = (localPinnedOverrides.value + (row.chatId to nextPinned))
    }
}
