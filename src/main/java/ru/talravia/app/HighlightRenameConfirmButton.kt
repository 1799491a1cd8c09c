/*
 * Shows the save button for renaming a highlight. A click sets the in-flight flag, which disables
 * the button, and launches a coroutine that sends the current title to the backend. On success the
 * returned highlight replaces the matching entry in the shared list and the rename target is
 * cleared; on failure the error message, or a fallback text, is shown as a toast. The flag is
 * cleared on every path when the coroutine ends.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.StoryHighlight

@Composable
internal fun HighlightRenameConfirmButton(
    coroutineScope: CoroutineScope,
    storiesApi: BackendStoriesApi,
    userId: String,
    activeRenameHighlightTarget: StoryHighlight,
    context: Context,
    highlightMutationInFlight: MutableState<Boolean>,
    renameHighlightTitle: MutableState<String>,
    ownHighlights: MutableState<List<StoryHighlight>>,
    renameHighlightTarget: MutableState<StoryHighlight?>,
) {
    TextButton(
        onClick = remember(coroutineScope, storiesApi, userId, activeRenameHighlightTarget, context) {
            {
                val h = activeRenameHighlightTarget
                // Set before the launch so the button is already disabled by the next
                // recomposition, which blocks a second click while the request runs.
                highlightMutationInFlight.value = true
                coroutineScope.launch {
                    try {
                        // The title is read when the request starts, so edits made after the click
                        // are not sent.
                        val renamed =
                            storiesApi
                                .renameStoryHighlight(userId, h.id, renameHighlightTitle.value)
                                .getOrElse { e ->
                                    Toast.makeText(context, e.message ?: "Не удалось переименовать", Toast.LENGTH_SHORT).show()
                                    // Ends the coroutine early; the finally block still clears the
                                    // flag, while the list and the rename target stay unchanged.
                                    return@launch
                                }
                        // Matches on the id of the returned highlight, not the one sent, and keeps
                        // the order of the list.
                        ownHighlights.value = ownHighlights.value.map { if (it.id == renamed.id) renamed else it }
                        renameHighlightTarget.value = null
                    } finally {
                        highlightMutationInFlight.value = false
                    }
                }
            }
        },
        enabled = !highlightMutationInFlight.value,
        content = ComposableSingletonsStubScreensKt.highlightRenameSaveLabel,
    )
}
