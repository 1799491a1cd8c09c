/*
 * Password save button label, showing a saving text while isLoading is true and the
 * change-password text otherwise; recomposes when the flag changes.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PasswordChangeSaveLabel(
	private val isLoading: MutableState<Boolean>
) {
	@Composable
	operator fun RowScope.invoke() {
		Text(if (isLoading.value) "Сохраняем..." else "Сменить пароль")
	}
}
