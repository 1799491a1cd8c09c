/*
 * Holds the shared Compose state of the own profile's highlight flow and draws its dialogs from
 * that state. ProfileHighlightStates owns every flag, target and title as a MutableState.
 * stripItem hands those same objects to ProfileHighlightsItem, so the strip's "+" chip and long
 * press write the values that ProfileHighlightDialogs reads on its next recomposition. Adding a
 * story goes from the story picker to the destination picker and, if chosen, to the new-highlight
 * dialog; pendingHighlightStory carries the chosen story between them. A long press goes to the
 * menu, then to rename or delete. One highlightMutationInFlight flag gates the rows, buttons and
 * long presses that would start another change.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem

/** The own profile's highlight flow states that [ProfileHighlightsItem] and the dialogs share. */
internal class ProfileHighlightStates {
    /**
     * The story being added. The destination and create dialogs are shown only while this is
     * non-null, so setting it back to null ends the add flow.
     */
    val pendingHighlightStory = mutableStateOf<StoryListItem?>(null)
    val showHighlightStoryPicker = mutableStateOf(false)
    val showHighlightDestinationPicker = mutableStateOf(false)
    val newHighlightTitle = mutableStateOf("")
    val showCreateHighlightDialog = mutableStateOf(false)
    /**
     * Set to true before the add, create and delete requests are launched, and passed to the
     * rename confirm button. Rows and buttons that start a change are disabled while it is true.
     */
    val highlightMutationInFlight = mutableStateOf(false)
    /**
     * A non-null value opens the long-press menu for that highlight. Rename, delete, cancel and
     * dismiss all set it back to null.
     */
    val highlightMenuTarget = mutableStateOf<StoryHighlight?>(null)
    /**
     * Set to the highlight being deleted when Удалить is pressed, then handed to deleteHighlight
     * along with the in-flight flag.
     */
    val deleteHighlightTarget = mutableStateOf<StoryHighlight?>(null)
    /**
     * A non-null value opens the rename dialog. The menu sets it together with
     * renameHighlightTitle, which it prefills with the highlight's current title.
     */
    val renameHighlightTarget = mutableStateOf<StoryHighlight?>(null)
    val renameHighlightTitle = mutableStateOf("")

    /** The strip item of the own profile, with the "+" chip and the long-press menu. */
    fun stripItem(
        ownHighlights: MutableState<List<StoryHighlight>>,
        ownStories: MutableState<List<StoryListItem>>,
        context: Context,
        onOpenStory: (String) -> Unit,
    ) = ProfileHighlightsItem(
        ownHighlights.value, context, onOpenStory, ownStories, pendingHighlightStory, showHighlightStoryPicker,
        ownHighlights, showHighlightDestinationPicker, newHighlightTitle, showCreateHighlightDialog,
        highlightMutationInFlight, highlightMenuTarget,
    )
}

/**
 * The dialogs of the own profile's highlights: pick a story, pick the highlight to add it to (or a
 * new one), name a new highlight, and the long-press menu that renames or deletes one.
 */
@Composable
internal fun ProfileHighlightDialogs(
    states: ProfileHighlightStates,
    storiesApi: BackendStoriesApi,
    userId: String,
    ownStories: MutableState<List<StoryListItem>>,
    ownHighlights: MutableState<List<StoryHighlight>>,
) {
    val context = LocalContext.current
    // The scope is tied to this composable, so requests launched from the dialogs are cancelled if
    // it leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    val inFlight = states.highlightMutationInFlight
    // The story picker lists the own stories. Choosing one closes the picker and sends the add
    // flow on with that story alone.
    if (states.showHighlightStoryPicker.value) {
        AlertDialog(
            onDismissRequest = { states.showHighlightStoryPicker.value = false },
            title = { Text("Выберите историю") },
            text = {
                Column {
                    // Each row shows the story's createdIso. Only a null value falls back to the
                    // id; a blank createdIso is shown as it is.
                    ownStories.value.forEach { story ->
                        Text(
                            text = story.createdIso ?: story.id,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp).clickable {
                                // The picker flag is cleared before the call. The call gets a
                                // fresh one-item MutableState instead of ownStories, so the shared
                                // story list is not passed on.
                                states.showHighlightStoryPicker.value = false
                                // With the story chosen, the flow goes on as for a single story.
                                beginAddHighlightFlow(
                                    context, mutableStateOf(listOf(story)), states.pendingHighlightStory,
                                    states.showHighlightStoryPicker, ownHighlights, states.showHighlightDestinationPicker,
                                    states.newHighlightTitle, states.showCreateHighlightDialog,
                                )
                            },
                        )
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { states.showHighlightStoryPicker.value = false }) { Text("Отмена") } },
        )
    }
    // Read once per composition. The destination and create dialogs both need this value, and both
    // disappear together once it is set back to null.
    val pending = states.pendingHighlightStory.value
    if (states.showHighlightDestinationPicker.value && pending != null) {
        AlertDialog(
            onDismissRequest = { states.showHighlightDestinationPicker.value = false },
            title = { Text("Добавить в актуальное") },
            text = {
                Column {
                    // One row per existing highlight. With no highlights only the Новое and Отмена
                    // buttons can act.
                    ownHighlights.value.forEach { highlight ->
                        Text(
                            text = highlight.title,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp).clickable(enabled = !inFlight.value) {
                                // Set before launching, so every row is disabled from the next
                                // recomposition on and a second tap does not start a parallel
                                // save.
                                inFlight.value = true
                                coroutineScope.launch {
                                    // saveHighlightStory is handed the in-flight flag, the
                                    // destination picker flag and the pending story; this block
                                    // resets none of them itself.
                                    saveHighlightStory(
                                        storiesApi, userId, highlight, pending.id, context, ownHighlights,
                                        states.showHighlightDestinationPicker, states.pendingHighlightStory, inFlight,
                                    )
                                }
                            },
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    states.showHighlightDestinationPicker.value = false
                    states.newHighlightTitle.value = ""
                    states.showCreateHighlightDialog.value = true
                }) { Text("Новое") }
            },
            dismissButton = { TextButton(onClick = { states.showHighlightDestinationPicker.value = false }) { Text("Отмена") } },
        )
    }
    // The new-highlight dialog is opened by the destination picker's Новое button, which first
    // closes that picker and empties the title. Создать stays disabled while a change is in flight
    // or the title is blank.
    if (states.showCreateHighlightDialog.value && pending != null) {
        AlertDialog(
            onDismissRequest = { states.showCreateHighlightDialog.value = false },
            title = { Text("Новое актуальное") },
            text = {
                OutlinedTextField(
                    value = states.newHighlightTitle.value,
                    onValueChange = { states.newHighlightTitle.value = it },
                    label = { Text("Название") },
                )
            },
            confirmButton = {
                TextButton(
                    enabled = !inFlight.value && states.newHighlightTitle.value.isNotBlank(),
                    onClick = {
                        inFlight.value = true
                        coroutineScope.launch {
                            // The title is trimmed before sending, so "  Trips " is created as
                            // "Trips". A failed Result and a response whose ok is false both end
                            // up as null here.
                            val saved = storiesApi.createStoryHighlight(userId, states.newHighlightTitle.value.trim(), pending.id)
                                .getOrNull()?.takeIf { it.ok }
                            // Reset before the outcome is checked, so a failure re-enables Создать
                            // while the dialog stays open.
                            inFlight.value = false
                            // On failure the dialog, the typed title and the pending story are all
                            // kept, so the user can press Создать again.
                            if (saved == null) {
                                showToast(context, "Не получилось создать актуальное")
                                return@launch
                            }
                            // When the response carries the new highlight, it is merged into
                            // ownHighlights. Otherwise the whole list is loaded again.
                            saved.highlight?.let { mergeOwnHighlight(ownHighlights, it) } ?: loadOwnHighlights(userId, storiesApi, ownHighlights)
                            // Closing the dialog and clearing the pending story together end the
                            // add flow.
                            states.showCreateHighlightDialog.value = false
                            states.pendingHighlightStory.value = null
                        }
                    },
                ) { Text("Создать") }
            },
            dismissButton = { TextButton(onClick = { states.showCreateHighlightDialog.value = false }) { Text("Отмена") } },
        )
    }
    // The long-press menu is shown while highlightMenuTarget is set. Переименовать only moves on
    // to the rename dialog. Удалить closes the menu, records the target, marks a change in flight
    // and launches the delete.
    states.highlightMenuTarget.value?.let { highlight ->
        AlertDialog(
            onDismissRequest = { states.highlightMenuTarget.value = null },
            title = { Text(highlight.title) },
            text = {
                TextButton(onClick = {
                    states.highlightMenuTarget.value = null
                    states.renameHighlightTitle.value = highlight.title
                    states.renameHighlightTarget.value = highlight
                }) { Text("Переименовать") }
            },
            confirmButton = {
                TextButton(
                    enabled = !inFlight.value,
                    onClick = {
                        states.highlightMenuTarget.value = null
                        states.deleteHighlightTarget.value = highlight
                        inFlight.value = true
                        coroutineScope.launch {
                            // deleteHighlight receives the delete target and the in-flight state;
                            // this block does not reset either of them.
                            deleteHighlight(storiesApi, userId, highlight, context, ownHighlights, states.deleteHighlightTarget, inFlight)
                        }
                    },
                ) { Text("Удалить") }
            },
            dismissButton = { TextButton(onClick = { states.highlightMenuTarget.value = null }) { Text("Отмена") } },
        )
    }
    // The rename dialog is shown while renameHighlightTarget is set. Its field edits
    // renameHighlightTitle, and HighlightRenameConfirmButton gets the in-flight flag, the title
    // and the target state.
    states.renameHighlightTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = { states.renameHighlightTarget.value = null },
            title = { Text("Переименовать актуальное") },
            text = {
                OutlinedTextField(
                    value = states.renameHighlightTitle.value,
                    onValueChange = { states.renameHighlightTitle.value = it },
                    label = { Text("Название") },
                )
            },
            confirmButton = {
                HighlightRenameConfirmButton(
                    coroutineScope, storiesApi, userId, target, context, inFlight, states.renameHighlightTitle,
                    ownHighlights, states.renameHighlightTarget,
                )
            },
            dismissButton = { TextButton(onClick = { states.renameHighlightTarget.value = null }) { Text("Отмена") } },
        )
    }
}
