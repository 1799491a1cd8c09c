/*
 * Looks up a backend user ID for a username and, when one exists, hands it to
 * completeAuthenticationIfAllowed; otherwise it writes a message to statusMessage. isBusy is
 * cleared at the end of every path that returns normally, so callers set it before calling.
 */
package ru.talravia.feature.auth

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

internal suspend fun resolveUsername(
    api: BackendUserApi,
    usernameCandidate: String,
    localized: (String, String) -> String,
    statusMessage: MutableState<String>,
    onAuthenticated: (String) -> Unit,
    isBusy: MutableState<Boolean>
) {
    val userIdResult = api.getUserIdByUsername(usernameCandidate)
    val exception = userIdResult.exceptionOrNull()
    if (exception != null) {
        val message = exception.message ?: localized("Could not resolve user ID.", "Не удалось определить ID пользователя.")
        statusMessage.value = message
    } else {
        // getOrThrow cannot throw here, because a failed result was handled in the branch above.
        val id = userIdResult.getOrThrow()
        // A null or blank ID counts as not found; for example, an ID of "  " leads to the
        // not-found message.
        if (!id.isNullOrBlank()) {
            completeAuthenticationIfAllowed(
                localized = localized,
                api = api,
                statusMessage = statusMessage,
                onAuthenticated = onAuthenticated,
                userId = id
            )
        } else {
            statusMessage.value = localized("Username not found in backend.", "Пользователь не найден.")
        }
    }
    isBusy.value = false
}
