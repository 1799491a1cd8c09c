/*
 * Creates the account from the username, email and password collected in earlier steps, then moves
 * to the avatar step. On failure it shows the mapped auth error instead and stays on the current
 * screen. The busy flag clears after both outcomes.
 */
package ru.talravia.feature.auth

import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import ru.talravia.core.network.BackendUserApi

@Suppress("LongParameterList")
internal suspend fun runSignUp(
    auth: FirebaseAuth,
    api: BackendUserApi,
    signUpUsername: MutableState<String>,
    signUpEmail: MutableState<String>,
    signUpPassword: MutableState<String>,
    createdUserId: MutableState<String>,
    screen: MutableState<AuthScreen>,
    statusMessage: MutableState<String>,
    isBusy: MutableState<Boolean>,
) {
    signUpWithEmail(
        signUpUsername.value,
        signUpEmail.value,
        signUpPassword.value,
        auth,
        api,
    ).onSuccess { userId ->
        createdUserId.value = userId
        // The user id saved just above stays in createdUserId for use on the avatar screen.
        screen.value = AuthScreen.SignUpAvatar
    }.onFailure { statusMessage.value = mapAuthError(it) }
    isBusy.value = false
}
