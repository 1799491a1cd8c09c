/*
 * One drawn stroke: its points as offsets, its colour and its width.
 */
package ru.talravia.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

internal data class ComposerDrawStroke(
    val points: List<Offset>,
    val color: Color,
    val widthPx: Float,
)
