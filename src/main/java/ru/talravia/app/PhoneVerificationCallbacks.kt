/*
 * Connects Firebase phone verification to the phone-change screen's Compose state. Firebase calls
 * one of three callbacks after verifyPhoneNumber. Automatic completion passes the credential on to
 * applyPhoneCredential with the normalized phone. Failure stops loading and shows a message. A
 * sent code stores the verification id and phone and moves the step to VerificationCode. The
 * instance carries every state holder, the API and the scope that these paths need.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

import kotlinx.coroutines.CoroutineScope

import ru.talravia.core.network.BackendUserApi

/** Callback для [PhoneAuthProvider.verifyPhoneNumber]. */
internal class PhoneVerificationCallbacks(
    private val normalizedPhone: String,
    private val codeInputState: MutableState<String>,
    private val firebaseAuth: FirebaseAuth,
    private val userId: String,
    private val isLoadingState: MutableState<Boolean>,
    private val messageTextState: MutableState<String>,
    private val context: Context,
    private val onDone: (String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val userApi: BackendUserApi,
    private val verificationIdState: MutableState<String>,
    private val submittedPhoneState: MutableState<String>,
    private val stepState: MutableState<PhoneChangeStep>,
) : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        // smsCode can be null when no SMS is read. A null or blank code leaves the input field
        // untouched instead of wiping it.
        val autoCode = credential.smsCode?.trim().orEmpty()
        if (autoCode.isNotEmpty()) {
            codeInputState.value = autoCode
        }
        // The credential is applied whether or not a code was found.
        applyPhoneCredential(
            firebaseAuth,
            userId,
            isLoadingState,
            messageTextState,
            context,
            onDone,
            coroutineScope,
            userApi,
            credential,
            normalizedPhone,
        )
    }

    override fun onVerificationFailed(e: FirebaseException) {
        isLoadingState.value = false
        // A null or blank Firebase message falls back to the default text.
        messageTextState.value = e.localizedMessage?.takeIf { it.isNotBlank() } ?: "Не удалось отправить код"
    }

    override fun onCodeSent(
        verificationID: String,
        token: PhoneAuthProvider.ForceResendingToken,
    ) {
        isLoadingState.value = false
        verificationIdState.value = verificationID
        submittedPhoneState.value = normalizedPhone
        // The old input is cleared so a code typed earlier is not shown against the new
        // verification id.
        codeInputState.value = ""
        stepState.value = PhoneChangeStep.VerificationCode
    }
}
