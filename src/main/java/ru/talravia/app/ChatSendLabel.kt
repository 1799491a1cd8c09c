/*
 * Send-button content that shows a sending label while isSending is true, and otherwise shows
 * Send.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatSendLabel(private val isSending: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(if (isSending) "Sending..." else "Send")
    }
}
