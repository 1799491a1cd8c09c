/*
 * Cancel button for the remove-phone confirmation: clicking it only hides the dialog by setting
 * showRemoveConfirm to false, with shared label content.
 */
package ru.talravia.app

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AccountChangePhoneScreenButton(
	private val showRemoveConfirm: MutableState<Boolean>
) {
	@Composable
	operator fun invoke() {
		TextButton(
			onClick = {
				showRemoveConfirm.value = false
			},
			content = ProfileSettingsParitySingletons.removePhoneCancelLabel
		)
	}
}
