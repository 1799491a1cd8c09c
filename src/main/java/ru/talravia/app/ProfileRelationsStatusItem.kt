/*
 * Renders one padded status line for a lazy list from two shared states: a refresh flag and a
 * status text, which together pick both the message and its color.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProfileRelationsStatusItem(
    private val isRefreshing: MutableState<Boolean>,
    private val screenState: MutableState<String>
) {
    /**
     * Both parameters are unused, so the output depends only on the captured states.
     */
    @Composable
    operator fun invoke(
        p1: LazyItemScope,
        p2: Int
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 22.dp),
            contentAlignment = Alignment.TopStart
        ) {
            val raw = screenState.value
            // Refreshing takes priority: with isRefreshing true and raw set to any text, the
            // loading label is shown.
            val text = when {
                isRefreshing.value -> "Загрузка..."
                // Blank means empty or whitespace only, so a value of "  " also shows the empty
                // label.
                raw.isBlank() -> "Пусто"
                else -> raw
            }
            // Status messages that mention an error are shown in the theme's error color
            val isError = raw.contains("ошибка", ignoreCase = true)
            Text(text, color = if (isError) MaterialTheme.colorScheme.error else TalraviaAdaptiveColors.secondaryText(), fontSize = 17.sp)
        }
    }
}
