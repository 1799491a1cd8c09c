/*
 * Label for the phone-change confirm button, chosen from the loading flag and the current
 * PhoneChangeStep.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PhoneChangeConfirmLabel(
	private val isLoading: MutableState<Boolean>,
	private val step: MutableState<out PhoneChangeStep?>
) {
	@Composable
	operator fun RowScope.invoke() {
		// Loading wins over the step; a null step or any step but PhoneNumber shows the
		// confirm-code text.
		val label = when {
			isLoading.value -> "Обрабатываем..."
			step.value == PhoneChangeStep.PhoneNumber -> "Отправить код"
			else -> "Подтвердить код"
		}
		Text(label)
	}
}
