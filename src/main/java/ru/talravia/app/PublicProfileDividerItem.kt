/*
 * Draws a full-width 1.dp divider line with a half-width indicator on top that sits on the left or
 * right half depending on the selected content tab. The tab index is read from a MutableState, so
 * a change in that value recomposes this item and moves the indicator to the other half.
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

/** [LazyListScope.item] content for the segment divider. */
internal class PublicProfileDividerItem(
    private val stroke: Color,
    private val selectedContentTab: MutableState<Int>,
) {
    /**
     * The operator form lets an instance be called like a composable lambda inside a lazy list
     * item.
     */
    @Composable
    operator fun invoke(
        parentScope: LazyItemScope,
    ) {
        // The outer box is the base line, tinted with stroke at 85% alpha, and the child box is
        // drawn over it.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(stroke.copy(alpha = 0.85f)),
        ) {
            // Indicator under the selected tab
            Box(
                Modifier
                    .fillMaxWidth(0.5f)
                    .height(1.dp)
                    .align(
                        if (selectedContentTab.value == 0) {
                            // Index 0 puts the indicator on the left half.
                            Alignment.CenterStart
                        } else {
                            // Any other index, such as 1, puts it on the right half.
                            Alignment.CenterEnd
                        },
                    ).background(TalraviaAdaptiveColors.primaryText()),
            )
        }
    }
}
