/*
 * Shows the events message from profileEventsState as a padded line in the error color. Because it
 * reads the state value, the item recomposes whenever that message changes.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.PublicProfileEventsItem(
    profileEventsState: MutableState<String>,
) {
    Text(
        text = profileEventsState.value,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
    )
}
