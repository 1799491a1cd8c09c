/*
 * Labels the password dialog's button, showing a checking text while the shared loading flag is
 * true.
 */
package ru.talravia.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PasswordDialogButtonLabel(isLoadingState: MutableState<Boolean>) {
    Text(
        if (isLoadingState.value) "Проверяем..." else "Далее"
    )
}
