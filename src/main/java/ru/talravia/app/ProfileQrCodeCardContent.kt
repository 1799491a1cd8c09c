/*
 * Renders a white rounded card holding the profile QR body, sized from an enclosing
 * BoxWithConstraints. The card takes 82% of the width, up to 340dp. Its height is capped by the
 * available height, and the avatar size scales with that cap. Callers invoke the instance inside a
 * BoxWithConstraints block and pass its scope.
 */
package ru.talravia.app

import android.graphics.Bitmap
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ProfileQrCodeCardContent(
    private val avatarModel: Any?,
    private val normalizedHandle: String,
    private val accentBlue: Long,
    private val isVerified: Boolean,
    private val isAdmin: Boolean,
    private val qrCodeBitmap: Bitmap
) {
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // Leaves 8dp of slack but never drops below 300dp, so on a 250dp box the cap is 300dp, not
        // 242dp.
        val maxCardHeight = (boxScope.maxHeight - 8.dp).coerceAtLeast(300.dp)
        // Sixty percent of the cap, clamped below to 170–236dp: a 500dp cap gives 300dp, which is
        // clamped to 236dp, while the 300dp floor gives 180dp, which is kept.
        val avatarSize = maxCardHeight * 0.6f
        Card(
            modifier = Modifier
                .fillMaxWidth(fraction = 0.82f)
                .widthIn(max = 340.dp)
                .heightIn(max = maxCardHeight),
            shape = RoundedCornerShape(34.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            content = {
                ProfileQrCodeCardBody(
                    avatarModel = avatarModel,
                    avatarSize = avatarSize.coerceIn(170.dp, 236.dp),
                    normalizedHandle = normalizedHandle,
                    accentBlue = accentBlue,
                    isVerified = isVerified,
                    isAdmin = isAdmin,
                    qrCodeBitmap = qrCodeBitmap
                )
            }
        )
    }
}
