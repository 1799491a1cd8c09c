/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which the registry
 * doesn't serve: phone verification by SMS code. No SMS is sent; a verification makes a six-digit
 * code and delivers it to its callbacks on the main thread, first onCodeSent, then
 * onVerificationCompleted with a credential carrying the code (as an automatically read SMS
 * would). A credential is accepted by FirebaseUser.updatePhoneNumber when its code is the one made
 * for its verification id. Written from the app's callers.
 */
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class PhoneAuthProvider private constructor() {
    /** Told how a phone verification goes. */
    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)

        abstract fun onVerificationFailed(e: FirebaseException)

        open fun onCodeSent(verificationId: String, token: ForceResendingToken) = Unit
    }

    /** Handed to onCodeSent; passing it back asks for the code again. */
    class ForceResendingToken internal constructor()

    companion object {
        private class SentCode(val phoneNumber: String, val code: String)

        private val sentCodes = mutableMapOf<String, SentCode>()

        /** Makes a code for the options' phone number and delivers it to the options' callbacks. */
        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val callbacks = options.callbacks
            val phone = options.phoneNumber.orEmpty().trim()
            val main = Handler(Looper.getMainLooper())
            if (!Regex("^\\+[1-9]\\d{6,14}$").matches(phone)) {
                main.post {
                    callbacks.onVerificationFailed(
                        FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect."),
                    )
                }
                return
            }
            val verificationId = UUID.randomUUID().toString()
            val code = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
            synchronized(sentCodes) { sentCodes[verificationId] = SentCode(phone, code) }
            main.post {
                callbacks.onCodeSent(verificationId, ForceResendingToken())
                callbacks.onVerificationCompleted(PhoneAuthCredential(verificationId, code))
            }
        }

        /** A credential for the code the user typed; it is checked where it is used. */
        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential =
            PhoneAuthCredential(verificationId, smsCode)

        /** The phone number the credential proves, or null when its code is not the one sent. */
        internal fun verifiedPhone(credential: PhoneAuthCredential): String? = synchronized(sentCodes) {
            sentCodes[credential.verificationId]?.takeIf { it.code == credential.smsCode?.trim() }?.phoneNumber
        }
    }
}

/** A verification id with its SMS code. */
class PhoneAuthCredential internal constructor(
    internal val verificationId: String,
    val smsCode: String?,
) : AuthCredential() {
    override val provider: String get() = "phone"
}

/** What [PhoneAuthProvider.verifyPhoneNumber] verifies and whom it tells. */
class PhoneAuthOptions private constructor(
    internal val phoneNumber: String?,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
) {
    class Builder internal constructor() {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String): Builder = apply { this.phoneNumber = phoneNumber }

        /** Kept for the caller's form; no SMS waits here. */
        fun setTimeout(timeout: Long, unit: TimeUnit): Builder = this

        /** Kept for the caller's form; no activity is needed here. */
        fun setActivity(activity: Activity): Builder = this

        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken): Builder = this

        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks): Builder =
            apply { this.callbacks = callbacks }

        fun build(): PhoneAuthOptions =
            PhoneAuthOptions(phoneNumber, checkNotNull(callbacks) { "callbacks are required" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth): Builder = Builder()
    }
}
