/*
 * Shows the send button's text, switching to an ellipsis while sending and to white text only in
 * the sheet variant.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
private fun RowScope.SendButtonLabel(
    isSending: MutableState<Boolean>,
    isSheet: Boolean
) {
    Text(
        text = if (isSending.value) "..." else "Отправить",
        color = if (isSheet) Color.White else Color.Unspecified
    )
}
