/*
 * Renders a small delete button label inside a row, showing an ellipsis instead of the word while
 * a delete is in progress.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.DeleteButtonLabel(
    deleteInProgress: Boolean,
) {
    Text(
        text = if (deleteInProgress) "..." else "Delete",
        color = Color(4294916912L),
        fontSize = 12.sp,
    )
}
