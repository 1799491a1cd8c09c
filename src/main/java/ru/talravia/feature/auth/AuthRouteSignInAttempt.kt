/*
 * Signs in with the login and password held in the two states, then on success passes the user ID
 * to completeAuthenticationIfAllowed, which signs out of FirebaseAuth if it rejects the user. A
 * failure becomes a status message through mapAuthError, and isBusy is cleared last.
 */
package ru.talravia.feature.auth

import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi

internal suspend fun signInAttempt(
    localized: (String, String) -> String,
    scope: CoroutineScope,
    signInLogin: MutableState<String>,
    signInPassword: MutableState<String>,
    auth: FirebaseAuth?,
    api: BackendUserApi,
    isBusy: MutableState<Boolean>,
    statusMessage: MutableState<String>,
    onAuthenticated: (String) -> Unit
) {
    val identity = signInLogin.value
    val signInResult = signInWithLogin(
        login = identity,
        password = signInPassword.value,
        auth = auth!!,
        api = api
    )
    // A Result holds either a value or an exception, so at most one of the two following branches
    // runs.
    val userId = signInResult.getOrNull()
    if (userId != null) {
        completeAuthenticationIfAllowed(
            localized = localized,
            api = api,
            statusMessage = statusMessage,
            onAuthenticated = onAuthenticated,
            userId = userId,
            onRejected = {
                scope.runCatching { auth?.signOut() }
            }
        )
    }
    val exception = signInResult.exceptionOrNull()
    if (exception != null) {
        statusMessage.value = mapAuthError(exception)
    }
    isBusy.value = false
}
