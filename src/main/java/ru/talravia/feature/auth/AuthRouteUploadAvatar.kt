/*
 * Uploads avatar bytes for a known user ID and reports the outcome: success calls onAuthenticated
 * with that ID, and failure writes the exception message, or a localized fallback, to
 * statusMessage; isBusy is cleared afterwards in both cases.
 */
package ru.talravia.feature.auth

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

internal suspend fun uploadAvatar(
    resolvedUserId: String,
    avatarBytes: ByteArray,
    api: BackendUserApi,
    onAuthenticated: (String) -> Unit,
    localized: (String, String) -> String,
    statusMessage: MutableState<String>,
    isBusy: MutableState<Boolean>
) {
    val result = uploadAvatarAndSaveProfileBytes(api, resolvedUserId, avatarBytes)
    result.onSuccess {
        onAuthenticated(resolvedUserId)
    }
    result.exceptionOrNull()?.let { e ->
        val message = e.message ?: localized("Could not upload avatar", "Не удалось загрузить фото")
        statusMessage.value = message
    }
    isBusy.value = false
}
