/*
 * Shows the profile status text from profileState as one padded line in a lazy list, with its
 * color chosen from the text itself.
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
internal fun LazyItemScope.PublicProfileStatusItem(
    profileState: MutableState<String>,
) {
    Text(
        text = profileState.value,
        modifier = Modifier.padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 12.dp),
        // Status messages mentioning an error are shown in the error color.
        color = if (profileState.value.contains("error", ignoreCase = true)) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.onSurface
        },
        style = MaterialTheme.typography.bodyMedium,
    )
}
