/*
 * Turns a scanned QR payload into a profile lookup and routes the result: an unresolved payload
 * shows a short toast, the viewer's own profile only dismisses, and any other profile dismisses
 * and then opens by username.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

internal suspend fun handleQrScanResult(
    payload: String,
    userApi: BackendUserApi,
    normalizedViewerUserId: String,
    context: Context,
    qrScanInFlight: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onOpenProfile: (String) -> Unit
) {
    try {
        val resolved = resolveProfileFromQrPayload(
            payload = payload,
            userApi = userApi,
            normalizedViewerUserId = normalizedViewerUserId
        )
        if (resolved == null) {
            Toast.makeText(context, iosL10n(context, "Invalid data"), Toast.LENGTH_SHORT).show()
            return
        }

        if (resolved.userId == normalizedViewerUserId) {
            onDismiss()
        } else {
            onDismiss()
            onOpenProfile(resolved.username)
        }
    } finally {
        // Runs on every exit path, including the early return and a thrown exception, so the flag
        // never stays true.
        qrScanInFlight.value = false
    }
}
