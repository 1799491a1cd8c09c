/*
 * Draws the join button's centered label inside a row, replacing it with an ellipsis while the
 * join action is loading.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class SearchMapJoinButtonLabelContent(
    private val isJoinActionLoading: Boolean,
    private val centerLabel: String
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = if (isJoinActionLoading) "..." else centerLabel,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
