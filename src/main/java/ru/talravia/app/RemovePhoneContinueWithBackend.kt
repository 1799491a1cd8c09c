package ru.talravia.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendUserApi

private suspend fun removePhoneContinueWithBackend(
	authApi: BackendUserApi,
	firebaseUid: String,
	context: Context,
	isLoading: MutableState<Boolean>,
	onPhoneUpdated: (String?) -> Unit,
	messageText: MutableState<String>
) {
	val response = authApi.updateProfile(
		firebaseUid = firebaseUid,
		clearPhone = true
	).getOrElse {
		setPhoneChangeLoading(isLoading = isLoading, value = false)
		setPhoneChangeMessage(messageText = messageText, value = "Ошибка отвязки номера")
		return
	}
	if (!response.ok) {
		setPhoneChangeLoading(isLoading = isLoading, value = false)
		setPhoneChangeMessage(messageText = messageText, value = "Не удалось отвязать номер")
		return
	}
	// Only a successful unlink reaches here; finalizePhoneUpdate gets null because the number was
	// cleared.
	Toast.makeText(context, "Номер отвязан", Toast.LENGTH_SHORT).show()
	setPhoneChangeLoading(isLoading = isLoading, value = false)
	finalizePhoneUpdate(onPhoneUpdated = onPhoneUpdated, phoneE164 = null)
}
