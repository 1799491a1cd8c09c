/*
 * Sends a password reset for whatever login the user typed on the forgot-password screen. On
 * success it shows a localized message that includes the masked email and returns to sign-in. On
 * failure it shows the mapped auth error. Either way it then clears the busy flag.
 */
package ru.talravia.feature.auth

import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import ru.talravia.core.network.BackendUserApi

@Suppress("LongParameterList")
internal suspend fun runPasswordReset(
    auth: FirebaseAuth,
    api: BackendUserApi,
    forgotLogin: MutableState<String>,
    localized: (String, String) -> String,
    statusMessage: MutableState<String>,
    screen: MutableState<AuthScreen>,
    signInLogin: MutableState<String>,
    isBusy: MutableState<Boolean>,
) {
    sendPasswordResetWithLogin(forgotLogin.value, auth, api).onSuccess { email ->
        val masked = maskEmail(email)
        statusMessage.value = localized(
            "Follow instructions sent to $masked to change your password",
            "Следуйте инструкции, отправленной на $masked, чтобы изменить пароль",
        )
        screen.value = AuthScreen.SignIn
        // Pre-fills sign-in with the email returned on success, which may differ from the login
        // the user typed.
        signInLogin.value = email
    }.onFailure { statusMessage.value = mapAuthError(it) }
    isBusy.value = false
}
