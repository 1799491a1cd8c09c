/*
 * Renders the profile's highlight strip as one lazy-list item and routes its three gestures. The
 * class captures a precomputed highlight list, a Context for toasts and many MutableState holders
 * owned by the caller. It writes one of them directly and passes the others to
 * beginAddHighlightFlow, so those states are shared with whatever else reads them. A tap opens a
 * story from the highlight, a long press selects the highlight as a menu target, and the add
 * button starts the creation flow.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem

/**
 * The strip draws visibleOwnHighlights, a plain list fixed at construction, while ownHighlights is
 * the separate state handed to the add flow.
 */
internal class ProfileHighlightsItem(
    private val visibleOwnHighlights: List<StoryHighlight>,
    private val context: Context,
    private val onOpenStory: (String) -> Unit,
    private val ownStories: MutableState<List<StoryListItem>>,
    private val pendingHighlightStory: MutableState<StoryListItem?>,
    private val showHighlightStoryPicker: MutableState<Boolean>,
    private val ownHighlights: MutableState<List<StoryHighlight>>,
    private val showHighlightDestinationPicker: MutableState<Boolean>,
    private val newHighlightTitle: MutableState<String>,
    private val showCreateHighlightDialog: MutableState<Boolean>,
    private val highlightMutationInFlight: MutableState<Boolean>,
    private val highlightMenuTarget: MutableState<StoryHighlight?>,
) {
    @Composable
    fun LazyItemScope.Content() {
                        ProfileHighlightsStrip(
                            highlights = visibleOwnHighlights,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 10.dp),
                            showAddButton = true,
                            onAddClick = {
                                beginAddHighlightFlow(
                                    context = context,
                                    ownStories = ownStories,
                                    pendingHighlightStory = pendingHighlightStory,
                                    showHighlightStoryPicker = showHighlightStoryPicker,
                                    ownHighlights = ownHighlights,
                                    showHighlightDestinationPicker = showHighlightDestinationPicker,
                                    newHighlightTitle = newHighlightTitle,
                                    showCreateHighlightDialog = showCreateHighlightDialog,
                                )
                            },
                            onHighlightLongClick = { h ->
                                if (!highlightMutationInFlight.value) {
                                    // Skipped while highlightMutationInFlight is true, so no menu
                                    // target can be set while a highlight change is still pending.
                                    highlightMenuTarget.value = h
                                }
                            },
                            onHighlightClick = { h ->
                                val id = h.items.firstOrNull()?.storyId?.trim()?.takeIf { it.isNotEmpty() }
                                    ?: h.items.firstOrNull()?.itemId?.trim()?.takeIf { it.isNotEmpty() }
                                if (!id.isNullOrBlank()) {
                                    // Only the first item is checked: its trimmed storyId is used
                                    // if non-empty, otherwise its trimmed itemId. For example,
                                    // storyId "  " with itemId " s1 " yields "s1".
                                    onOpenStory(id)
                                } else {
                                    // Reached when the highlight has no items or both ids of its
                                    // first item are blank. A short toast is shown and nothing
                                    // opens.
                                    Toast.makeText(context, "История недоступна", Toast.LENGTH_SHORT).show()
                                }
                            },
                        )
    }
}
