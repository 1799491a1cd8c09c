/*
 * Draws one text button for the media viewer's overlay; the enabled flag changes only its opacity
 * and whether it reacts to taps.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A translucent pill button over the full-screen media viewer; dimmed while [enabled] is false. */
@Composable
internal fun ChatViewerActionButtonIOS(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clip comes before the background and clickable, so the tint and the press ripple both
    // follow the 14dp corners. The padding comes after clickable, so the whole padded pill takes
    // taps.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = if (enabled) 0.18f else 0.08f))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Text drops to half opacity when disabled, matching the background going from 0.18 to
        // 0.08 alpha.
        Text(text, color = Color.White.copy(alpha = if (enabled) 1f else 0.5f), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}
