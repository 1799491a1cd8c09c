/*
 * Handles a tap on one search-map display item by choosing an action from the item's runtime type.
 * Stories, events and live streams each go to their own handler with the shared state they need.
 * Any other item only shows a short toast with its title.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import ru.talravia.core.network.MapStorySummary

internal class OpenDisplayItemAction(
    private val item: SearchMapDisplayItem,
    private val onOpenLive: (String) -> Unit,
    private val context: Context,
    private val isListSheetVisible: MutableState<Boolean>,
    private val onOpenStory: (String) -> Unit,
    private val stories: SnapshotStateList<MapStorySummary>,
    private val viewerUserId: String,
    private val isAddMenuExpanded: MutableState<Boolean>,
    private val selectedEventItem: MutableState<SearchMapEventItem?>,
    private val selectedEventError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The list sheet is hidden before the story opens. The story's id is passed along with the
        // loaded stories list so openMapStory can find it.
        if (item is SearchMapStoryItem) {
            isListSheetVisible.value = false
            openMapStory(
                context = context,
                onOpenStory = onOpenStory,
                stories = stories,
                viewerUserId = viewerUserId,
                storyId = item.story.id
            )
        } else if (item is SearchMapEventItem) {
            // The sheet is not hidden here. Instead, the sheet flag, menu flag and selection state
            // are all passed on for openEventDetails to update.
            openEventDetails(
                isAddMenuExpanded = isAddMenuExpanded,
                isListSheetVisible = isListSheetVisible,
                selectedEventItem = selectedEventItem,
                selectedEventError = selectedEventError,
                eventItem = item
            )
        } else if (item is SearchMapLiveItem) {
            // A live stream needs only its stream id, so it goes to the onOpenLive callback once
            // the sheet is closed.
            isListSheetVisible.value = false
            onOpenLive(item.stream.id)
        } else {
            // This is the fallback for item types not matched above.
            Toast.makeText(context, item.title, Toast.LENGTH_SHORT).show()
        }
    }
}
