/*
 * Renders one row of a two-column event grid inside a lazy list. items is already split into rows,
 * and invoke picks one row by index and draws up to two square tiles. Empty slots are filled with
 * spacers so that a short last row keeps its column widths. Tapping a tile passes that tile's
 * event to onOpenEvent.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.talravia.core.network.UserEventSummary

private class ProfileHomeEventsRowItem(
    private val items: List<List<UserEventSummary>>,
    private val onOpenEvent: (UserEventSummary) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, rowIndex: Int) {
        // rowIndex must be a valid index into items, or this lookup throws.
        val row = items[rowIndex]
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(1.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // There are always two slots. getOrNull returns null past the row's end, so a
            // one-event row draws a tile and then a spacer.
            repeat(2) { col ->
                val event = row.getOrNull(col)
                if (event == null) {
                    // The spacer uses the same weight and aspect ratio as a tile, so a lone tile
                    // still takes only half the width.
                    Spacer(Modifier.weight(1f).aspectRatio(1f))
                } else {
                    ProfileEventGridTileIOS(
                        event,
                        Modifier.weight(1f).aspectRatio(1f),
                        onClick = { onOpenEvent(event) },
                    )
                }
            }
        }
    }
}
