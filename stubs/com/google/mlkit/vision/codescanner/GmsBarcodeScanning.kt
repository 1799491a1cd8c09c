/*
 * Stand-in for the Google code scanner (com.google.android.gms:play-services-code-scanner,
 * GmsBarcodeScanning / GmsBarcodeScanner), which the registry doesn't serve: there is no camera on
 * this JVM, so the "camera frame" is the Bitmap put in [GmsBarcodeScanning.nextFrame] (taken once).
 * startScan decodes it as a QR code with the served ZXing core and completes with the code's text;
 * no frame cancels the scan, a frame without a code fails it. Results come back as Tasks of the
 * served play-services-tasks. Written from the app's callers.
 */
package com.google.mlkit.vision.codescanner

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

object GmsBarcodeScanning {
    /**
     * The frame the next scan sees; null cancels it.
     */
    @Volatile
    var nextFrame: Bitmap? = null

    fun getClient(context: Context): GmsBarcodeScanner = GmsBarcodeScanner()
}

class GmsBarcodeScanner internal constructor() {
    fun startScan(): Task<Barcode> {
        val frame = GmsBarcodeScanning.nextFrame ?: return Tasks.forCanceled()
        GmsBarcodeScanning.nextFrame = null
        return try {
            val pixels = IntArray(frame.width * frame.height)
            frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
            val source = RGBLuminanceSource(frame.width, frame.height, pixels)
            Tasks.forResult(Barcode(QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }
}
