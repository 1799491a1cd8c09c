/*
 * Maps named color roles onto the active Material 3 color scheme, so every result follows the
 * current theme; several roles share a base color and differ only in alpha.
 */
package ru.talravia.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object TalraviaAdaptiveColors {
    @Composable
    fun surface(): Color = MaterialTheme.colorScheme.surface

    @Composable
    fun surfaceVariant(): Color = MaterialTheme.colorScheme.surfaceVariant

    @Composable
    fun fieldBackground(): Color = MaterialTheme.colorScheme.surfaceVariant

    @Composable
    fun primaryText(): Color = MaterialTheme.colorScheme.onSurface

    @Composable
    fun secondaryText(): Color = MaterialTheme.colorScheme.onSurfaceVariant

    /**
     * Tertiary text and inactive icons both derive from onSurfaceVariant, at 82% and 78% opacity.
     */
    @Composable
    fun tertiaryText(): Color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.82f)

    @Composable
    fun inactiveIcon(): Color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.78f)

    @Composable
    fun softDivider(): Color = MaterialTheme.colorScheme.outline.copy(alpha = 0.58f)
}
