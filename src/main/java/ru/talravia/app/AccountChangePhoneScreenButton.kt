package ru.talravia.app

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class AccountChangePhoneScreenButton(
	private val showRemoveConfirm: MutableState<Boolean>
) {
	@Composable
	operator fun invoke() {
		TextButton(
			onClick = {
				setPhoneRemoveDialogVisible(showRemoveConfirm, false)
			},
			content = ProfileSettingsParitySingletons.lambda17
		)
	}
}
