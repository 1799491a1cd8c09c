/*
 * Asks the backend whether a normalized username is free. If it is, the username is saved and the
 * flow moves to the password step. If not, a localized message is shown. The busy flag clears
 * after either outcome.
 */
package ru.talravia.feature.auth

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

@Suppress("LongParameterList")
internal suspend fun runUsernameCheck(
    api: BackendUserApi,
    normalizedUsername: String,
    localized: (String, String) -> String,
    signUpUsername: MutableState<String>,
    screen: MutableState<AuthScreen>,
    statusMessage: MutableState<String>,
    isBusy: MutableState<Boolean>,
) {
    api.isUsernameAvailable(normalizedUsername)
        .onSuccess { available ->
            if (available) {
                signUpUsername.value = normalizedUsername
                screen.value = AuthScreen.SignUpPassword
            } else {
                statusMessage.value = localized("Username is not available", "Имя пользователя недоступно")
            }
        }
        .onFailure {
            // Failures show the exception's own message rather than mapAuthError. A localized
            // fallback is used only when that message is null.
            statusMessage.value = it.message ?: localized("Could not verify username", "Не удалось проверить имя пользователя")
        }
    isBusy.value = false
}
