/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which the registry
 * doesn't serve: a sign-in service that keeps its accounts in this process. Sign-up makes an
 * account with a new user id and signs it in, sign-in checks the password and sets currentUser,
 * sign-out clears it; a wrong password, an unknown e-mail or a taken e-mail fails with the
 * FirebaseAuth*Exception types of this package. Password-reset and verification calls complete
 * without sending anything. Results come back as completed Tasks of the served play-services-tasks,
 * so `await()` of kotlinx-coroutines-play-services returns at once. Written from the app's callers.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * The process's sign-in service: its accounts by e-mail and the signed-in user.
 */
class FirebaseAuth private constructor() {
    internal class Account(
        val uid: String,
        var email: String,
        var password: String,
    ) {
        var phoneNumber: String? = null
    }

    internal val lock = Any()
    private val accountsByEmail = mutableMapOf<String, Account>()

    /** The signed-in user, or null after sign-out or before any sign-in. */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Makes an account with a new user id and signs it in. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(lock) {
        val key = emailKey(email)
        when {
            !isEmailFormat(key) -> Tasks.forException(
                FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."),
            )
            accountsByEmail.containsKey(key) -> Tasks.forException(
                FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."),
            )
            password.length < MIN_PASSWORD_LENGTH -> Tasks.forException(
                FirebaseAuthWeakPasswordException(
                    "ERROR_WEAK_PASSWORD",
                    "The given password is invalid.",
                    "Password should be at least $MIN_PASSWORD_LENGTH characters",
                ),
            )
            else -> {
                val account = Account(UUID.randomUUID().toString().replace("-", "").take(28), key, password)
                accountsByEmail[key] = account
                signedIn(account)
            }
        }
    }

    /** Signs in when the e-mail has an account and the password matches it. */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(lock) {
        val account = accountsByEmail[emailKey(email)]
        when {
            account == null -> Tasks.forException(
                FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."),
            )
            account.password != password -> Tasks.forException(
                FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid."),
            )
            else -> signedIn(account)
        }
    }

    /** Lists "password" for an e-mail that has an account, nothing otherwise. */
    fun fetchSignInMethodsForEmail(email: String): Task<SignInMethodQueryResult> = synchronized(lock) {
        val methods = if (accountsByEmail.containsKey(emailKey(email))) listOf(EmailAuthProvider.PROVIDER_ID) else emptyList()
        Tasks.forResult(SignInMethodQueryResult(methods))
    }

    /** Completes without sending anything for a known e-mail; an unknown one fails. */
    fun sendPasswordResetEmail(email: String): Task<Void> = synchronized(lock) {
        if (accountsByEmail.containsKey(emailKey(email))) {
            Tasks.forResult(null)
        } else {
            Tasks.forException(
                FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."),
            )
        }
    }

    fun signOut() {
        synchronized(lock) { currentUser = null }
    }

    private fun signedIn(account: Account): Task<AuthResult> {
        val user = FirebaseUser(this, account)
        currentUser = user
        return Tasks.forResult(SignInResult(user))
    }

    internal fun findAccount(email: String): Account? = accountsByEmail[emailKey(email)]

    internal fun changeEmail(account: Account, email: String): Exception? {
        val key = emailKey(email)
        if (!isEmailFormat(key)) {
            return FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        }
        val holder = accountsByEmail[key]
        if (holder != null && holder !== account) {
            return FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        }
        accountsByEmail.remove(account.email)
        account.email = key
        accountsByEmail[key] = account
        return null
    }

    internal fun removeAccount(account: Account) {
        accountsByEmail.remove(account.email)
        if (currentUser?.uid == account.uid) currentUser = null
    }

    private class SignInResult(override val user: FirebaseUser?) : AuthResult

    companion object {
        internal const val MIN_PASSWORD_LENGTH = 6

        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        private fun emailKey(email: String): String = email.trim().lowercase()

        private fun isEmailFormat(email: String): Boolean =
            Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)
    }
}

/** The outcome of a sign-in or sign-up: the signed-in user. */
interface AuthResult {
    val user: FirebaseUser?
}

/** The sign-in methods an e-mail has: "password" when it has an account. */
class SignInMethodQueryResult internal constructor(val signInMethods: List<String>?)
