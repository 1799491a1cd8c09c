/*
 * Groups a display title, vector icon and tint color with a ProfileSettingsDestination.
 */
package ru.talravia.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class RootSettingsItem(
    val title: String,
    val icon: ImageVector,
    val tint: Color,
    val destination: ProfileSettingsDestination,
)
