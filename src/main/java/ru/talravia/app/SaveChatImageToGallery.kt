/*
 * Saves an image to the gallery as ChatGalleryMediaKind.Image, keeping isMediaSaving true while
 * the suspending save runs.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun saveChatImageToGallery(
    context: Context,
    resolvedImageUrl: String,
    isMediaSaving: MutableState<Boolean>
) {
    isMediaSaving.value = true
    val saved = saveChatMediaToGallery(
        context,
        resolvedImageUrl,
        ChatGalleryMediaKind.Image
    )
    // The flag is lowered before the toast, so the saving indicator clears whatever the save
    // returned.
    isMediaSaving.value = false
    Toast.makeText(
        context,
        if (saved) "Фото сохранено" else "Не удалось сохранить фото",
        Toast.LENGTH_SHORT
    ).show()
}
