/*
 * Renders one list item as a small line of text taken from upcomingEventsState, and writing a new
 * string to that state redraws it.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Shows the upcoming events message in the error colour.
internal class ProfileUpcomingEventsItemContent(
    private val upcomingEventsState: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // An empty string still composes this Text, just with nothing shown.
        Text(
            text = upcomingEventsState.value,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
