/*
 * Saves the edited profile in three suspending steps: a username availability check, an optional
 * avatar upload, and then the profile update. The Compose state holders passed in serve as both
 * the form input and the output, and errors, success text and the saving and uploading flags are
 * written back into them. Each handled outcome clears isSaving and isUploadingAvatar, and any
 * failure stops the later steps. On an ok response the current values become the new initial
 * values, the pending avatar state is cleared and onBack is called.
 */
package ru.talravia.app

import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendUserApi

internal suspend fun saveEditProfile(
    normalizedUsername: String,
    userApi: BackendUserApi,
    userId: String,
    onBack: () -> Unit,
    initialUsername: MutableState<String>,
    errorText: MutableState<String?>,
    isSaving: MutableState<Boolean>,
    pendingAvatarBytes: MutableState<ByteArray?>,
    isUploadingAvatar: MutableState<Boolean>,
    displayName: MutableState<String>,
    bio: MutableState<String>,
    location: MutableState<String>,
    birthdayValue: MutableState<String>,
    removeAvatarOnSave: MutableState<Boolean>,
    avatarUrl: MutableState<String?>,
    initialAvatarUrl: MutableState<String?>,
    initialDisplayName: MutableState<String>,
    initialBio: MutableState<String>,
    initialLocation: MutableState<String>,
    initialBirthdayValue: MutableState<String>,
    pendingAvatarBitmap: MutableState<Bitmap?>,
    pendingAvatarCropUri: MutableState<Uri?>,
    successText: MutableState<String?>
) {
    // The comparison is against the lowercased initial name, so with initial "Alice" and
    // normalizedUsername "alice" the availability check is skipped.
    val usernameChanged = normalizedUsername != initialUsername.value.lowercase()
    if (usernameChanged) {
        // A failed lookup counts as unavailable and also stops the save with the taken-username
        // error.
        val available = userApi.isUsernameAvailable(normalizedUsername).getOrDefault(false)
        if (!available) {
            errorText.value = "Этот username уже занят"
            isSaving.value = false
            return
        }
    }

    var uploadedAvatarUrl: String? = null
    if (pendingAvatarBytes.value != null) {
        isUploadingAvatar.value = true
        uploadedAvatarUrl = userApi.uploadAvatarImage(
            userId = userId,
            bytes = pendingAvatarBytes.value ?: ByteArray(0),
            mimeType = "image/jpeg"
        ).getOrElse {
            errorText.value = "Ошибка загрузки фото: ${it.message ?: "unknown"}"
            isUploadingAvatar.value = false
            isSaving.value = false
            return
        }
        isUploadingAvatar.value = false
    }

    // uploadedAvatarUrl stays null when no upload happened, and the same value is sent as both the
    // full and the compressed avatar URL.
    userApi.updateProfile(
        userId = userId,
        username = normalizedUsername,
        name = displayName.value.trim(),
        bio = bio.value,
        location = location.value.trim(),
        birthdayValue = birthdayValue.value.ifBlank { null },
        avatarUrl = uploadedAvatarUrl,
        compressedAvatarUrl = uploadedAvatarUrl,
        removeAvatar = removeAvatarOnSave.value
    ).onSuccess { response ->
        if (response.ok) {
            // Removal takes precedence over a fresh upload; with neither, the displayed avatar is
            // left unchanged.
            if (removeAvatarOnSave.value) {
                avatarUrl.value = null
            } else if (uploadedAvatarUrl != null) {
                avatarUrl.value = uploadedAvatarUrl
            }
            // Copying the current values into the initial ones makes the form match what was just
            // saved, so a later change check sees no edits.
            initialAvatarUrl.value = avatarUrl.value
            initialUsername.value = normalizedUsername
            initialDisplayName.value = displayName.value.trim()
            initialBio.value = bio.value
            initialLocation.value = location.value.trim()
            initialBirthdayValue.value = birthdayValue.value
            pendingAvatarBitmap.value = null
            pendingAvatarBytes.value = null
            pendingAvatarCropUri.value = null
            removeAvatarOnSave.value = false
            successText.value = "Профиль сохранен"
            isUploadingAvatar.value = false
            isSaving.value = false
            onBack()
        } else {
            // A non-ok response is turned into user-facing text by mapProfileUpdateError, and the
            // pending avatar and form state are kept for a retry.
            errorText.value = mapProfileUpdateError(response)
            isUploadingAvatar.value = false
            isSaving.value = false
        }
    }.onFailure {
        errorText.value = "Ошибка сохранения: ${it.message ?: "unknown"}"
        isUploadingAvatar.value = false
        isSaving.value = false
    }
}
