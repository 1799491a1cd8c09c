/*
 * Shows an event's description as plain black body text inside a lazy list item, padded away from
 * the list edges.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SearchMapEventDescriptionContent(
    private val eventDescription: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A 24sp line height over 17sp text adds spacing between lines when the description wraps.
        Text(
            text = eventDescription,
            color = Color.Black,
            fontSize = 17.sp,
            lineHeight = 24.sp,
            modifier = Modifier.padding(horizontal = 22.dp, vertical = 18.dp)
        )
    }
}
