package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import ru.talravia.core.network.BackendUserApi

/**
 * Links [normalizedPhone] to the signed-in user with [credential], then saves it as the verified
 * phone of [userId] on the backend and hands it to [onDone]. A failure clears [isLoadingState] and
 * shows its text in [messageTextState].
 */
internal fun applyPhoneCredential(
    firebaseAuth: FirebaseAuth,
    userId: String,
    isLoadingState: MutableState<Boolean>,
    messageTextState: MutableState<String>,
    context: Context,
    onDone: (String) -> Unit,
    coroutineScope: CoroutineScope,
    userApi: BackendUserApi,
    credential: PhoneAuthCredential,
    normalizedPhone: String,
) {
    isLoadingState.value = true
    coroutineScope.launch {
        val user = firebaseAuth.currentUser
        val linked = user != null && runCatching { user.updatePhoneNumber(credential).await() }
            .onFailure { messageTextState.value = it.localizedMessage?.takeIf { text -> text.isNotBlank() } ?: "Неверный код" }
            .isSuccess
        if (user == null) messageTextState.value = "Войдите в аккаунт заново"
        if (!linked) {
            isLoadingState.value = false
            return@launch
        }
        val response = userApi.updateProfile(userId = userId, phoneE164 = normalizedPhone, phoneVerified = true).getOrNull()
        isLoadingState.value = false
        if (response?.ok != true) {
            messageTextState.value = "Не удалось сохранить номер"
            return@launch
        }
        Toast.makeText(context, "Номер привязан", Toast.LENGTH_SHORT).show()
        onDone(normalizedPhone)
    }
}
