/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which the registry
 * doesn't serve: the signed-in user of the in-process sign-in service (FirebaseAuth.kt), with the
 * e-mail, password, phone and delete calls of the account settings. Verification e-mails are not
 * sent. Written from the app's callers.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** A view of one account of [FirebaseAuth]; it reads the account's current values. */
class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    private val account: FirebaseAuth.Account,
) {
    val uid: String get() = account.uid

    val email: String? get() = account.email

    val phoneNumber: String? get() = account.phoneNumber

    /** No verification e-mail is ever sent here, so no address is verified. */
    val isEmailVerified: Boolean get() = false

    /** Completes without sending anything. */
    fun sendEmailVerification(): Task<Void> = Tasks.forResult(null)

    /** Succeeds when the credential's e-mail and password are this account's. */
    fun reauthenticate(credential: AuthCredential): Task<Void> = synchronized(auth.lock) {
        val matches = credential is EmailAuthCredential &&
            auth.findAccount(credential.email) === account &&
            account.password == credential.password
        if (matches) {
            Tasks.forResult(null)
        } else {
            Tasks.forException(FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid."))
        }
    }

    fun updateEmail(email: String): Task<Void> = synchronized(auth.lock) {
        val error = auth.changeEmail(account, email)
        if (error == null) Tasks.forResult(null) else Tasks.forException(error)
    }

    fun updatePassword(password: String): Task<Void> = synchronized(auth.lock) {
        if (password.length < FirebaseAuth.MIN_PASSWORD_LENGTH) {
            Tasks.forException(
                FirebaseAuthWeakPasswordException(
                    "ERROR_WEAK_PASSWORD",
                    "The given password is invalid.",
                    "Password should be at least ${FirebaseAuth.MIN_PASSWORD_LENGTH} characters",
                ),
            )
        } else {
            account.password = password
            Tasks.forResult(null)
        }
    }

    /** Sets the phone number when the credential's code is the one sent for its verification. */
    fun updatePhoneNumber(credential: PhoneAuthCredential): Task<Void> = synchronized(auth.lock) {
        val phone = PhoneAuthProvider.verifiedPhone(credential)
        if (phone == null) {
            Tasks.forException(
                FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is invalid."),
            )
        } else {
            account.phoneNumber = phone
            Tasks.forResult(null)
        }
    }

    /** Removes the account; signs out when it is the current user. */
    fun delete(): Task<Void> = synchronized(auth.lock) {
        auth.removeAccount(account)
        Tasks.forResult(null)
    }

    override fun equals(other: Any?): Boolean = other is FirebaseUser && other.uid == uid

    override fun hashCode(): Int = uid.hashCode()
}

/** Proof of an identity, checked by the call it is passed to. */
abstract class AuthCredential internal constructor() {
    abstract val provider: String
}

internal class EmailAuthCredential(val email: String, val password: String) : AuthCredential() {
    override val provider: String get() = EmailAuthProvider.PROVIDER_ID
}

/** Makes e-mail and password credentials, e.g. for [FirebaseUser.reauthenticate]. */
object EmailAuthProvider {
    const val PROVIDER_ID = "password"

    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = EmailAuthCredential(email, password)
}
