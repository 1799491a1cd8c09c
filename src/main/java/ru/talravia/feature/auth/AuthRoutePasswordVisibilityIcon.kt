/*
 * Draws the trailing icon of a password field, choosing both the image and its accessibility text
 * from one boolean state so the two always agree.
 */
package ru.talravia.feature.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme

internal class AuthRoutePasswordVisibilityIcon(
    private val localized: (String, String) -> String,
    private val signInPasswordVisible: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Reading signInPasswordVisible.value inside this composable lets Compose redraw the icon
        // whenever the state flips.
        Icon(
            imageVector = if (signInPasswordVisible.value) {
                Icons.Outlined.Visibility
            } else {
                Icons.Outlined.VisibilityOff
            },
            contentDescription = if (signInPasswordVisible.value) {
                // The label names the action a tap would offer: while the password is visible, the
                // text offers to hide it.
                localized("Hide password", "Скрыть пароль")
            } else {
                localized("Show password", "Показать пароль")
            },
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
