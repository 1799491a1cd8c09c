/*
 * Draws one row of a profile's event grid inside a lazy list: the class holds rows of event
 * summaries that are already grouped, plus an open callback, and invoking it with a row index lays
 * that row out as square tiles of equal width that forward taps to the callback.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.talravia.core.network.UserEventSummary

internal class ProfileEventsRowItem(
    private val items: List<List<UserEventSummary>>,
    private val openEventFromProfile: (UserEventSummary) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must be within items, otherwise this throws; the lazy list's item count should
        // equal items.size.
        val row = items[i]
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(1.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Two square cells per row; a missing event leaves an empty cell of the same size
            for (c in 0 until 2) {
                // getOrNull gives null for c = 1 when a row holds one event, and events past index
                // 1 are never drawn.
                val ev = row.getOrNull(c)
                if (ev == null) {
                    Spacer(Modifier.weight(1f).aspectRatio(1f))
                } else {
                    // Weight 1 on both cells plus the 1.dp gap makes each cell (rowWidth − 1dp) /
                    // 2 wide, and aspectRatio 1 makes its height the same.
                    Box(
                        Modifier.weight(1f).aspectRatio(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Keyed on both the callback and the event, so the tile gets the same
                        // lambda instance across recompositions until either one changes.
                        val onOpen = remember(openEventFromProfile, ev) {
                            { openEventFromProfile(ev) }
                        }
                        ProfileEventGridTileIOS(
                            ev,
                            Modifier.fillMaxSize(),
                            onOpen,
                        )
                    }
                }
            }
        }
    }
}
