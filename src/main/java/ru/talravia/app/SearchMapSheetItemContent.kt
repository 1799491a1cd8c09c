/*
 * Renders one row of a lazy list: it looks up a display item by index and attaches a click action
 * to SearchMapSheetRow. The action is an OpenDisplayItemAction built from the item, the navigation
 * callbacks and the shared UI states. It is remembered at this position and rebuilt only when one
 * of the listed keys changes.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.talravia.core.network.MapStorySummary

internal class SearchMapSheetItemContent(
    private val items: List<SearchMapDisplayItem>,
    private val isListSheetVisible: MutableState<Boolean>,
    private val context: Context,
    private val viewerUserId: String,
    private val onOpenStory: (String) -> Unit,
    private val isAddMenuExpanded: MutableState<Boolean>,
    private val onOpenLive: (String) -> Unit,
    private val stories: SnapshotStateList<MapStorySummary>,
    private val selectedEventItem: MutableState<SearchMapEventItem?>,
    private val selectedEventError: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // The MutableState keys stay equal when only their values change, so the action is not
        // rebuilt then and reads current values through the same holders.
        val onClick = remember(
            item,
            isListSheetVisible,
            context,
            viewerUserId,
            onOpenStory,
            isAddMenuExpanded,
            onOpenLive,
        ) {
            OpenDisplayItemAction(
                item = item,
                onOpenLive = onOpenLive,
                context = context,
                isListSheetVisible = isListSheetVisible,
                onOpenStory = onOpenStory,
                stories = stories,
                viewerUserId = viewerUserId,
                isAddMenuExpanded = isAddMenuExpanded,
                selectedEventItem = selectedEventItem,
                selectedEventError = selectedEventError,
            )
        }
        SearchMapSheetRow(item = item, onClick = onClick)
    }
}
