package ru.talravia.feature.auth

import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await
import ru.talravia.core.network.BackendUserApi

/**
 * The account e-mail for [login]: the login itself when it holds '@', else the e-mail the backend
 * keeps for that username.
 */
private suspend fun resolveLoginEmail(login: String, api: BackendUserApi): String {
    val safeLogin = login.trim()
    if (safeLogin.contains('@')) return safeLogin.lowercase()
    return api.getEmailByUsername(safeLogin.removePrefix("@")).getOrThrow()
        ?: throw UsernameNotFoundException()
}

/** A username the backend doesn't know. */
internal class UsernameNotFoundException : IllegalStateException("username_not_found")

/**
 * Signs in with an e-mail or a username and the password; the result is the signed-in user id.
 */
internal suspend fun signInWithLogin(
    login: String,
    password: String,
    auth: FirebaseAuth,
    api: BackendUserApi,
): Result<String> = runCatching {
    val email = resolveLoginEmail(login, api)
    val user = auth.signInWithEmailAndPassword(email, password).await().user
        ?: error("sign_in_failed")
    user.uid
}

/**
 * Lets [userId] in unless the backend reports the account blocked: then [onRejected] runs and the
 * status tells why.
 */
internal suspend fun completeAuthenticationIfAllowed(
    localized: (String, String) -> String,
    api: BackendUserApi,
    statusMessage: MutableState<String>,
    onAuthenticated: (String) -> Unit,
    userId: String,
    onRejected: () -> Unit = {},
) {
    val blocked = runCatching { api.isUserBlocked(userId) }
    when {
        blocked.isFailure -> {
            statusMessage.value = blocked.exceptionOrNull()?.message
                ?: localized("Could not check the account", "Не удалось проверить аккаунт")
            onRejected()
        }
        blocked.getOrThrow() -> {
            statusMessage.value = localized("This account is blocked", "Этот аккаунт заблокирован")
            onRejected()
        }
        else -> onAuthenticated(userId)
    }
}

/**
 * Creates the account with the e-mail and password and its backend profile with the username; the
 * result is the new user id.
 */
internal suspend fun signUpWithEmail(
    username: String,
    email: String,
    password: String,
    auth: FirebaseAuth,
    api: BackendUserApi,
): Result<String> = runCatching {
    val user = auth.createUserWithEmailAndPassword(email.trim(), password).await().user
        ?: error("sign_up_failed")
    api.createUser(userId = user.uid, email = email.trim(), username = username, displayName = username).getOrThrow()
    user.uid
}

/** True when no account uses [email] yet. */
internal suspend fun checkEmailAvailability(email: String, auth: FirebaseAuth): Result<Boolean> = runCatching {
    auth.fetchSignInMethodsForEmail(email).await().signInMethods.isNullOrEmpty()
}

/**
 * Sends a password reset to the account of [login] (e-mail or username); the result is the
 * e-mail it went to.
 */
internal suspend fun sendPasswordResetWithLogin(
    login: String,
    auth: FirebaseAuth,
    api: BackendUserApi,
): Result<String> = runCatching {
    val email = resolveLoginEmail(login, api)
    auth.sendPasswordResetEmail(email).await()
    email
}

/** Uploads the avatar JPEG of [userId] and saves its URL in the profile. */
internal suspend fun uploadAvatarAndSaveProfileBytes(
    api: BackendUserApi,
    userId: String,
    bytes: ByteArray,
): Result<Unit> = runCatching {
    val avatarUrl = api.uploadAvatarImage(userId = userId, bytes = bytes, mimeType = "image/jpeg").getOrThrow()
    api.updateProfile(userId = userId, avatarUrl = avatarUrl).getOrThrow()
    Unit
}
