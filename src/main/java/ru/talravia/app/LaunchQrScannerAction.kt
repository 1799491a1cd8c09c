/*
 * Wraps a QR-scanner launch as a reusable no-argument function object that can be handed to any
 * `() -> Unit` parameter. It captures the context, the in-flight flag, the coroutine scope, the
 * user API, the viewer id and both callbacks, and each invocation forwards them unchanged to
 * launchQrScanner.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi

internal class LaunchQrScannerAction(
    private val context: Context,
    private val qrScanInFlight: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val userApi: BackendUserApi,
    private val normalizedViewerUserId: String,
    private val onDismiss: () -> Unit,
    private val onOpenProfile: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        launchQrScanner(
            context = context,
            qrScanInFlight = qrScanInFlight,
            coroutineScope = coroutineScope,
            userApi = userApi,
            normalizedViewerUserId = normalizedViewerUserId,
            onDismiss = onDismiss,
            onOpenProfile = onOpenProfile
        )
    }
}
