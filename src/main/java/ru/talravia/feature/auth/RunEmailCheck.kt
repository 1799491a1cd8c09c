/*
 * Checks whether a normalized email is free for sign-up and writes the outcome into shared Compose
 * state. If it is available, the email is stored and the flow moves to the username step.
 * Otherwise a localized or mapped error message is shown.
 */
package ru.talravia.feature.auth

import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth

@Suppress("LongParameterList")
internal suspend fun runEmailCheck(
    normalizedEmail: String,
    auth: FirebaseAuth,
    localized: (String, String) -> String,
    signUpEmail: MutableState<String>,
    screen: MutableState<AuthScreen>,
    statusMessage: MutableState<String>,
    isBusy: MutableState<Boolean>,
) {
    checkEmailAvailability(normalizedEmail, auth).onSuccess { available ->
        if (available) {
            signUpEmail.value = normalizedEmail
            screen.value = AuthScreen.SignUpUsername
        } else {
            statusMessage.value = localized("Email is not available", "Email недоступен")
        }
    }.onFailure { statusMessage.value = mapAuthError(it) }
    // Runs after either outcome, so the busy flag clears whether the check succeeded or failed.
    isBusy.value = false
}
