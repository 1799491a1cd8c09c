/*
 * Renders the centered, muted status line of the notifications list. It shows a fixed loading
 * label while the first load or a refresh runs, and otherwise the current screen state text.
 * Because invoke reads all three states, the item recomposes whenever any of them changes.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class NotificationsStatusText(
    private val muted: Color,
    private val isInitialLoadingDelegate: MutableState<Boolean>,
    private val isRefreshingDelegate: MutableState<Boolean>,
    private val screenStateDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val padding: Modifier = Modifier.fillMaxWidth().padding(
            horizontal = 20.dp,
            vertical = 28.dp
        )
        // Both flags must be false for the state text to show. If either is true, the loading
        // label wins, even when the screen state already holds a message.
        val statusText: String =
            if (!isInitialLoadingDelegate.value && !isRefreshingDelegate.value) {
                screenStateDelegate.value
            } else {
                "Загрузка..."
            }
        Text(
            text = statusText,
            modifier = padding,
            color = muted,
            fontSize = 17.sp,
            textAlign = TextAlign.Center
        )
    }

}
