/*
 * Builds the inside of the profile QR card and the bitmap it shows. profileQrCodeBitmap uses ZXing
 * to encode a string into a square black-and-white Bitmap. ProfileQrCodeCardBody stacks the
 * avatar, the handle line and that bitmap in a centred column, taking the bitmap ready-made from
 * its caller.
 */
package ru.talravia.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The QR card's inside: the avatar, the @handle in the accent colour with its verified / admin
 * marks, and the profile link's QR code at [avatarSize].
 */
@Composable
internal fun ProfileQrCodeCardBody(
    avatarModel: Any?,
    avatarSize: Dp,
    normalizedHandle: String,
    accentBlue: Long,
    isVerified: Boolean,
    isAdmin: Boolean,
    qrCodeBitmap: Bitmap,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AsyncImage(
            model = avatarModel,
            contentDescription = null,
            modifier = Modifier.size(56.dp).clip(CircleShape),
        )
        // The marks are appended in a fixed order, so a handle "demo" that is both verified and
        // admin reads "@demo ✓ ★".
        Text(
            "@$normalizedHandle" + (if (isVerified) " ✓" else "") + (if (isAdmin) " ★" else ""),
            color = Color(accentBlue),
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The bitmap is drawn scaled to avatarSize, while the avatar above stays fixed at 56 dp.
        Image(qrCodeBitmap.asImageBitmap(), contentDescription = "QR-код", modifier = Modifier.size(avatarSize))
    }
}

/**
 * [payload] as a black-on-white QR code of [size] x [size] pixels.
 */
internal fun profileQrCodeBitmap(payload: String, size: Int = 512): Bitmap {
    // The matrix is requested at size x size. QRCodeWriter throws a WriterException when the
    // payload cannot be encoded.
    val matrix = QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, size, size)
    // Pixels are row-major: index it maps to column it % size and row it / size. With size 512,
    // index 1025 is column 1, row 2.
    val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) android.graphics.Color.BLACK else android.graphics.Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
