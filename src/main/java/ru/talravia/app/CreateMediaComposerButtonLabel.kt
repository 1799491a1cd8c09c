/*
 * Chooses the text of the composer's top action button from the submitting flag, the current
 * composer mode and the two stage flags, and draws it in the given color inside a row.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class CreateMediaComposerButtonLabel(
    private val isPreviewStage: Boolean,
    private val isDetailsStage: Boolean,
    private val composerTopButtonColor: Color,
    private val isSubmitting: MutableState<Boolean>,
    private val mode: MutableState<CreateComposerMode>
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = when {
                isSubmitting.value -> "..."
                mode.value == CreateComposerMode.Live -> "Запустить"
                isPreviewStage -> "Далее"
                mode.value == CreateComposerMode.Story -> "Отправить"
                isDetailsStage -> "Создать"
                else -> "Опубликовать"
            },
            color = composerTopButtonColor
        )
    }
}
