/*
 * Shows the current text of a caller-owned string state inside a lazy list item, using the theme's
 * error color and small body style. Each write to that state recomposes the text.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProfilePostsCountText(
    private val postsState: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            postsState.value,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
