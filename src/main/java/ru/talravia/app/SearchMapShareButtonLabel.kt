/*
 * Shows the share button's text, which switches to a sending message while a share is in progress.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.SearchMapShareButtonLabel(isEventShareSending: MutableState<Boolean>) {
    // Reading the state's value during composition makes this text recompose whenever the sending
    // flag changes.
    Text(if (isEventShareSending.value) "Отправляем..." else "Отправить")
}
