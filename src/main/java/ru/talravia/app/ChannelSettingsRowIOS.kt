/*
 * Lays out one settings row as a Row holding an icon badge, a weighted text column, an optional
 * value and an optional arrow. Every part reads only its parameters and the adaptive theme colors,
 * and the row keeps no state of its own. Whether it reacts to taps is decided once, on the Row's
 * modifier, from both [enabled] and [onClick].
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One row of the group and channel settings cards: a tinted icon, the title with an optional
 * subtitle, an optional value on the right and an arrow. A null [onClick] makes the row read-only
 * (no arrow); a disabled row is dimmed and ignores taps.
 */
@Composable
internal fun ChannelSettingsRowIOS(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    titleColor: Color = TalraviaAdaptiveColors.primaryText(),
    subtitle: String? = null,
    value: String? = null,
    enabled: Boolean = true,
    showArrow: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    // Alpha and clickable come before padding, so the dimming and the touch area cover the padded
    // row and not only its content. A tap is live only when enabled and onClick is non-null;
    // showArrow alone never makes the row tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.5f)
            .clickable(enabled = enabled && onClick != null) { onClick?.invoke() }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge is filled with the icon tint at 15% alpha, so one color tints both the 30dp
        // square and the 18dp glyph inside it.
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(iconTint.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(imageVector = icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(18.dp))
        }
        // weight(1f) gives the text column whatever width the badge, value and arrow leave, so a
        // long title wraps inside it instead of pushing the value off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = titleColor, fontSize = 16.sp)
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    color = TalraviaAdaptiveColors.secondaryText(),
                    fontSize = 13.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Blank strings count as absent, like null, for both the subtitle and the value: text of
        // only spaces draws nothing and leaves no gap.
        if (!value.isNullOrBlank()) {
            Text(text = value, color = TalraviaAdaptiveColors.secondaryText(), fontSize = 15.sp)
        }
        if (showArrow && onClick != null) {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                contentDescription = null,
                tint = TalraviaAdaptiveColors.secondaryText(),
            )
        }
    }
}
