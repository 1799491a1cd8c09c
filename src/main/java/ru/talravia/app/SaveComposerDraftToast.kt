/*
 * Saves a draft to the gallery and toasts the result.
 */
package ru.talravia.app

import android.content.Context

internal suspend fun saveComposerDraftAndToast(
    context: Context,
    activeDraft: ComposerMediaDraft
) {
    val saved = saveComposerDraftToGallery(context, activeDraft)
    toast(
        context = context,
        message = when {
            saved && activeDraft.type == ComposerMediaType.Image -> "Фото сохранено"
            saved -> "Видео сохранено"
            activeDraft.type == ComposerMediaType.Image -> "Не удалось сохранить фото"
            else -> "Не удалось сохранить видео"
        }
    )
}
