package ru.talravia.feature.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The auth screens of [AuthScreen].
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
internal fun AuthRoute(
    title: String,
    subtitle: String,
    apiBaseUrl: String,
    wsUrl: String,
    publicSiteUrl: String,
    debug: Boolean,
    onContinueSession: (() -> Unit)?,
    onSignedIn: (String) -> Unit,
) {
    Column {
        Text(text = title)
        Text(text = subtitle)
    }
}
