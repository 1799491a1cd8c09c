/*
 * Draws a circle of the given size filled with the background color and centres a person icon in
 * it, tinted with the theme's secondary text color.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Round stand-in for a user without an avatar: a person icon on [background]. */
@Composable
internal fun IOSAvatarPlaceholder(
    size: Dp,
    background: Color = TalraviaAdaptiveColors.fieldBackground(),
) {
    // Clip comes before background, so the fill is painted only inside the circle instead of as a
    // square.
    Box(
        modifier = Modifier.size(size).clip(CircleShape).background(background),
        contentAlignment = Alignment.Center,
    ) {
        // The icon takes 60% of the circle (40.dp gives 24.dp), and its null description leaves it
        // unlabelled for accessibility services.
        Icon(
            imageVector = Icons.Filled.Person,
            contentDescription = null,
            tint = TalraviaAdaptiveColors.secondaryText(),
            modifier = Modifier.size(size * 0.6f),
        )
    }
}
