/*
 * Sends the new email to the backend profile, then clears the loading flag, shows a confirmation
 * toast and reports the email to the caller; a failed call only adds a warning toast.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.google.firebase.auth.FirebaseAuth

import ru.talravia.core.network.BackendUserApi

internal suspend fun accountChangeEmailSave(
	authApi: BackendUserApi,
	firebaseUid: String,
	trimmedEmail: String,
	context: Context,
	onEmailChanged: (String, Boolean) -> Unit,
	auth: FirebaseAuth,
	isLoading: MutableState<Boolean>
) {
	val result = authApi.updateProfile(userId = firebaseUid, email = trimmedEmail)
	if (result.isFailure) {
		Toast.makeText(context, "Почта обновлена, но синхронизация с сервером не удалась", Toast.LENGTH_SHORT).show()
	}
	isLoading.value = false
	Toast.makeText(context, "Почта обновлена", Toast.LENGTH_SHORT).show()
	// A null current user counts as unverified.
	onEmailChanged(trimmedEmail, auth.currentUser?.isEmailVerified == true)
}
