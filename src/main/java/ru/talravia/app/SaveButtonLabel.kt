/*
 * Renders the save button text, with a progress wording while saving.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SaveButtonLabel(
    private val isSaving: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (isSaving) "Сохраняем..." else "Сохранить")
    }
}
