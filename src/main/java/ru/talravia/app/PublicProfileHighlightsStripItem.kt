/*
 * Renders the story highlights row and turns a tap on a highlight into a call to open a story by
 * id. Only the first item of the tapped highlight is used to pick the id. If no id is found, or no
 * open callback was supplied, a short toast is shown instead.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.talravia.core.network.StoryHighlight

/**
 * [LazyListScope.item] content for the highlights row.
 */
internal class PublicProfileHighlightsStripItem(
    private val visibleProfileHighlights: List<StoryHighlight>,
    private val onOpenStory: ((String) -> Unit)?,
    private val context: Context,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * The class itself is a composable function type, so an instance can be passed straight to a
     * lazy list item.
     */
    @Composable
    override fun invoke(
        parentScope: LazyItemScope,
    ) {
        ProfileHighlightsStrip(
            highlights = visibleProfileHighlights,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
            onOpenHighlight = { hl ->
                // Prefer the first item's story id, fall back to its item id
                val firstStoryId =
                    hl.items.firstOrNull()?.storyId?.trim()?.takeIf { it.isNotEmpty() }
                        ?: hl.items.firstOrNull()?.itemId?.trim()?.takeIf { it.isNotEmpty() }
                when {
                    // A story opens only when both a non-blank id and a callback are present.
                    !firstStoryId.isNullOrBlank() && onOpenStory != null -> onOpenStory(firstStoryId)
                    // A missing callback is checked before a missing id, so its toast is shown
                    // even when an id was found. The last branch is reached only when a callback
                    // exists but no id does.
                    onOpenStory == null ->
                        Toast.makeText(
                            context,
                            "Просмотр истории недоступен",
                            Toast.LENGTH_SHORT,
                        ).show()
                    else ->
                        Toast.makeText(
                            context,
                            "История недоступна",
                            Toast.LENGTH_SHORT,
                        ).show()
                }
            },
        )
    }
}
