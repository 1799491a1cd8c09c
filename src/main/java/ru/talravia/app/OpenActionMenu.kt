/*
 * Stores the bound message in shared state so the action menu opens for that message.
 */
package ru.talravia.app

private class OpenActionMenu(
    private val message: ru.talravia.core.network.PrivateChatMessage,
    private val actionMenuMessage: androidx.compose.runtime.MutableState<ru.talravia.core.network.PrivateChatMessage?>,
) : () -> Unit {
    override fun invoke() {
        actionMenuMessage.value = message
    }
}
