/*
 * Draws the send button's label inside a row as white, semibold, 18sp text. It shows the sending
 * wording while readSending reports true and the send wording otherwise.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.SendButtonLabel(isSending: MutableState<Boolean>) {
  Text(
      text = if (readSending(isSending)) "Отправляем..." else "Отправить",
      color = Color.White,
      fontSize = 18.sp,
      fontWeight = FontWeight.SemiBold)
}
