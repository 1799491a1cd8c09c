/*
 * Shows the caption field title for the current mode, titling any mode other than Live or Story as
 * a description.
 */
package ru.talravia.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ModeTitleLabel(
    private val modeState: MutableState<CreateComposerMode>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            when (modeState.value) {
                CreateComposerMode.Live -> "Название эфира"
                CreateComposerMode.Story -> "Подпись"
                else -> "Описание"
            }
        )
    }
}
