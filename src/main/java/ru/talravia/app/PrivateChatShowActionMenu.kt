/*
 * Marks one message as the action menu's target by storing it in the shared actionMenuMessage
 * state holder.
 */
package ru.talravia.app

import ru.talravia.core.network.PrivateChatMessage

internal class PrivateChatShowActionMenu(
    private val message: PrivateChatMessage,
    private val actionMenuMessage: androidx.compose.runtime.MutableState<PrivateChatMessage?>
) : () -> Unit {
    override fun invoke() {
        actionMenuMessage.value = message
    }
}
