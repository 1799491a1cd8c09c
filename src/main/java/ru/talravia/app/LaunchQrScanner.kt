package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendUserApi

/**
 * Scans a QR code and hands its text to [handleQrScanResult] (the profile QR screen's scan).
 */
internal fun launchQrScanner(
    context: Context,
    qrScanInFlight: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    userApi: BackendUserApi,
    normalizedViewerUserId: String,
    onDismiss: () -> Unit,
    onOpenProfile: (String) -> Unit,
) = startQrScan(context, qrScanInFlight, coroutineScope) { payload ->
    handleQrScanResult(payload, userApi, normalizedViewerUserId, context, qrScanInFlight, onDismiss, onOpenProfile)
}

/**
 * Starts the code scanner unless a scan is in flight, marks it in flight and runs [onPayload]
 * in [coroutineScope] with the scanned text; [onPayload] clears the flag, and a cancelled,
 * failed or empty scan clears it here.
 */
internal fun startQrScan(
    context: Context,
    qrScanInFlight: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    onPayload: suspend (String) -> Unit,
) {
    if (qrScanInFlight.value) return
    qrScanInFlight.value = true
    GmsBarcodeScanning.getClient(context).startScan()
        .addOnSuccessListener { barcode ->
            val payload = barcode.rawValue
            if (payload == null) qrScanInFlight.value = false else coroutineScope.launch { onPayload(payload) }
        }
        .addOnFailureListener { qrScanInFlight.value = false }
        .addOnCanceledListener { qrScanInFlight.value = false }
}
