/*
 * Deletes one story highlight through the backend and then updates the shared Compose state to
 * match. On success every entry with that id leaves the highlight list and the delete target is
 * cleared; on any other outcome a short toast is shown and both stay as they were. The in-flight
 * flag is only cleared here, never set, so setting it is left to the caller.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.StoryHighlight

internal suspend fun deleteHighlight(api: BackendStoriesApi, userId: String, highlight: StoryHighlight, context: Context, ownHighlights: MutableState<List<StoryHighlight>>, deleteHighlightTarget: MutableState<StoryHighlight?>, highlightMutationInFlight: MutableState<Boolean>) {
                                                                try {
                                                                    // A failed request counts the same as a refused deletion.
                                                                    val ok = api.deleteStoryHighlight(userId, highlight.id).getOrNull() == true
                                                                    // Only an explicit true result counts as success;
                                                                    // false or a failed result goes to the toast branch.
                                                                    if (ok) {
                                                                        // A new list is assigned rather than changed in
                                                                        // place, so readers of the state see the update;
                                                                        // with three entries and one matching id, two
                                                                        // remain.
                                                                        ownHighlights.value = ownHighlights.value.filterNot { it.id == highlight.id }
                                                                        deleteHighlightTarget.value = null
                                                                    } else {
                                                                        Toast.makeText(context, "Не получилось удалить актуальное", Toast.LENGTH_SHORT).show()
                                                                    }
                                                                } finally {
                                                                    // Runs on success, refusal, exception or
                                                                    // cancellation, so the flag never stays set after
                                                                    // this call ends.
                                                                    highlightMutationInFlight.value = false
                                                                }
                                                            }
