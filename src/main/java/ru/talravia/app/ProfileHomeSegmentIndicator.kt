/*
 * Draws a 1dp gray track across the full item width, with a one-third segment in the primary text
 * color placed at the start, center or end. Its position comes from a shared selected-tab state.
 * That state is read during composition, so a write to it from elsewhere, such as the tab row,
 * recomposes this line and moves the segment.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Линия под вкладками профиля на всю ширину.
 * Индикатор шириной 1/3: вкладка 0 = start, 1 = center, иначе end.
 */
internal class ProfileHomeSegmentIndicator(
    private val strokeGray: Color,
    private val selectedContentTab: MutableState<Int>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(strokeGray.copy(alpha = 0.85f)),
            contentAlignment = Alignment.TopStart,
        ) {
            // Any value other than 0 or 1, including 2 or a negative number, puts the segment at
            // the end.
            val alignment = when (selectedContentTab.value) {
                0 -> Alignment.CenterStart
                1 -> Alignment.Center
                else -> Alignment.CenterEnd
            }
            // The segment is one third of the parent's width. For example, on a 360dp wide item it
            // is 120dp wide and starts at 0, 120 or 240dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth(1f / 3f)
                    .height(1.dp)
                    .align(alignment)
                    .background(TalraviaAdaptiveColors.primaryText()),
            )
        }
    }
}
