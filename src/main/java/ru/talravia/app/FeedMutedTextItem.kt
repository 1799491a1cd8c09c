/*
 * Shows the feed's status text as a full-width lazy-list item, colored by whether the message
 * looks like an error. The text comes from shared state, which is read on each composition.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private class FeedMutedTextItem(
    private val muted: Color,
    private val feedState: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Text(
            text = feedState.value,
            color =
                if (feedState.value.contains("error", ignoreCase = true)) {
                    MaterialTheme.colorScheme.error
                } else {
                    muted
                },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
