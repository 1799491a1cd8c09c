package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.StoryHighlight

/**
 * Puts [saved] into [ownHighlights]: it replaces the entry with its id, or is added when new; the
 * list stays in the highlights' sort order.
 */
internal fun mergeOwnHighlight(ownHighlights: MutableState<List<StoryHighlight>>, saved: StoryHighlight) {
    val others = ownHighlights.value.filterNot { it.id == saved.id }
    ownHighlights.value = (others + saved).sortedBy { it.sortIndex }
}
