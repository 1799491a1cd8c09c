/*
 * Shows the centered, semi-bold heading above the recent calls list, tinted with the muted color
 * the caller passes in.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ChatsStubScreenRecentCallsTitle(muted: Color) {
    // fillMaxWidth gives the Text the full width, so TextAlign.Center centers it across the screen
    // rather than within its own content.
    Text(
        text = "Недавние звонки",
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp, bottom = 10.dp),
        color = muted,
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}
