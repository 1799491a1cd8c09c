/*
 * Wraps cropSelectedImage as a zero-argument function object, holding the context and the three
 * state holders so a UI callback can start cropping without passing arguments.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CropSelectedImageAction(
    private val context: Context,
    private val selectedMedia: MutableState<ComposerMediaDraft?>,
    private val mediaEditHistory: MutableState<List<ComposerMediaDraft>>,
    private val statusText: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        cropSelectedImage(
            context = context,
            selectedMedia = selectedMedia,
            mediaEditHistory = mediaEditHistory,
            statusText = statusText
        )
    }
}
