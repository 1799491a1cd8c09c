/*
 * Shows the composer field hint for the current mode, with a fallback prompt for modes without
 * their own.
 */
package ru.talravia.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ModeHintLabel(
    private val modeState: MutableState<CreateComposerMode>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            when (modeState.value) {
                CreateComposerMode.Live -> "Добавьте название эфира"
                CreateComposerMode.Story -> "Добавьте подпись для истории"
                else -> "Добавьте описание публикации"
            }
        )
    }
}
