/*
 * Asks the backend to unlink the user's phone: a failed call and a response with ok false each
 * clear the loading flag and set their own error message; success continues below.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendUserApi

internal suspend fun removePhoneContinueWithBackend(
	authApi: BackendUserApi,
	firebaseUid: String,
	context: Context,
	isLoading: MutableState<Boolean>,
	onPhoneUpdated: (String?) -> Unit,
	messageText: MutableState<String>
) {
	val response = authApi.updateProfile(
		userId = firebaseUid,
		removePhone = true
	).getOrElse {
		// The early return skips the toast and callback, so the caller keeps its current number.
		isLoading.value = false
		messageText.value = "Ошибка отвязки номера"
		return
	}
	if (!response.ok) {
		isLoading.value = false
		messageText.value = "Не удалось отвязать номер"
		return
	}
	// Only a successful unlink reaches here; onPhoneUpdated gets null because the number was
	// cleared.
	Toast.makeText(context, "Номер отвязан", Toast.LENGTH_SHORT).show()
	isLoading.value = false
	onPhoneUpdated(null)
}
