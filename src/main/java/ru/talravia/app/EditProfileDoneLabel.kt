/*
 * Picks the done-button text: the saving label while a profile save or avatar upload is running,
 * otherwise the done label.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.EditProfileDoneLabel(
    isSaving: MutableState<Boolean>,
    isUploadingAvatar: MutableState<Boolean>
) {
    Text(if (isSaving.value || isUploadingAvatar.value) "Сохраняем..." else "Готово")
}
