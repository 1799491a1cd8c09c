/*
 * Exposes undoLastMediaEdit as a zero-argument action over the shared edit history, context and
 * selected media holders. Because the holders themselves are passed, any change the call makes to
 * them is seen by the composer.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class UndoMediaEditAction(
    private val mediaEditHistory: MutableState<List<ComposerMediaDraft>>,
    private val context: Context,
    private val selectedMedia: MutableState<ComposerMediaDraft?>
) : () -> Unit {
    override fun invoke() {
        undoLastMediaEdit(
            mediaEditHistory = mediaEditHistory,
            context = context,
            selectedMedia = selectedMedia
        )
    }
}
