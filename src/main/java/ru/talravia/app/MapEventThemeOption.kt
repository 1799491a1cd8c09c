/*
 * Pairs a theme's wire value and title with its gradient colors.
 */
package ru.talravia.app

import androidx.compose.ui.graphics.Color

internal data class MapEventThemeOption(
    val wire: String,
    val title: String,
    val gradient: List<Color>,
)
