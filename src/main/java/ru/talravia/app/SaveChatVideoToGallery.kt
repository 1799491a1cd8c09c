/*
 * Saves a video to the gallery as ChatGalleryMediaKind.Video, keeping isMediaSaving true while the
 * suspending save runs.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun saveChatVideoToGallery(
    context: Context,
    resolvedVideoUrl: String,
    isMediaSaving: MutableState<Boolean>
) {
    isMediaSaving.value = true
    val saved = saveChatMediaToGallery(
        context,
        resolvedVideoUrl,
        ChatGalleryMediaKind.Video
    )
    // The flag is lowered before the toast, so the saving indicator clears whatever the save
    // returned.
    isMediaSaving.value = false
    Toast.makeText(
        context,
        if (saved) "Видео сохранено" else "Не удалось сохранить видео",
        Toast.LENGTH_SHORT
    ).show()
}
