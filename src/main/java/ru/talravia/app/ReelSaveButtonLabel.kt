/*
 * Supplies the label for a reel's save button row: white text across the full width, reading as
 * remove-from-saved when isSaved is true and as save otherwise.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

private class ReelSaveButtonLabel(
    private val isSaved: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Start alignment inside a full-width Text pins the label to the row's leading edge,
        // whatever its length.
        Text(
            text = if (isSaved) "Удалить из сохраненного" else "Сохранить",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            textAlign = TextAlign.Start
        )
    }
}
