/*
 * Wraps privacyOptionChanged as a one-argument function, so a privacy option callback can forward
 * each chosen option together with the captured scope, user id, context and state holders.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import ru.talravia.core.network.BackendUserApi

private class ProfileSettingsParityScreenLambda48(
	private val scope: CoroutineScope,
	private val state: MutableState<PrivacyOption>,
	private val state2: MutableState<Boolean>,
	private val authApi: BackendUserApi,
	private val user: String,
	private val context: Context,
	private val state3: MutableState<String?>
) : Function1<PrivacyOption, Unit> {
	override fun invoke(option: PrivacyOption) {
		// state becomes the selected option, state2 the loading flag and state3 the message text.
		return privacyOptionChanged(
			scope = scope,
			selectedOption = state,
			isLoading = state2,
			authApi = authApi,
			firebaseUid = user,
			context = context,
			messageText = state3,
			option = option
		)
	}
}
