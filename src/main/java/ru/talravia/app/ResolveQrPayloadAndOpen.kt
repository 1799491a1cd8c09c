/*
 * Resolves a scanned QR payload to a profile and opens it by username, or shows a short toast when
 * nothing resolves.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

internal suspend fun resolveQrPayloadAndOpen(
    payload: String,
    userApi: BackendUserApi,
    userId: String,
    context: Context,
    onOpenProfile: (String) -> Unit,
    isQrScanInFlight: MutableState<Boolean>,
) {
    try {
        val resolution = resolveProfileFromQrPayload(payload, userApi, userId)
        if (resolution != null) {
            onOpenProfile(resolution.username)
        } else {
            Toast.makeText(context, "Некорректные данные QR", Toast.LENGTH_SHORT).show()
        }
    } finally {
        // Reset in finally, so the in-flight flag clears even if resolution throws or is
        // cancelled.
        isQrScanInFlight.value = false
    }
}
