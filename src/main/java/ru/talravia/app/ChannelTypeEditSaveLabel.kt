/*
 * Save-button content for the channel type edit; it shows a progress label while isSaving is true,
 * and otherwise save.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChannelTypeEditSaveLabel(private val isSaving: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(if (isSaving) "Сохраняем..." else "Сохранить")
    }
}
