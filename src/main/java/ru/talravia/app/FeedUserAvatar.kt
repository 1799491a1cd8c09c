/*
 * Draws a round avatar of the given size: a remote image loaded by Coil's AsyncImage and cropped
 * to the circle, or the first letter of a name on a grey circle.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Round user avatar: the image at imageUrl, or, when there is none, the first letter of
 * fallbackName on a grey circle.
 */
@Composable
internal fun FeedUserAvatar(
    imageUrl: String?,
    fallbackName: String,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    // Clipping the Box clips the image too, and the grey background shows through while nothing is
    // drawn over it.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(Color(0xFFE3E5EA)),
        contentAlignment = Alignment.Center,
    ) {
        // A blank URL counts as missing, so an empty string shows the letter instead of starting a
        // load.
        if (imageUrl.isNullOrBlank()) {
            // Leading spaces are trimmed before the first character is taken, so a blank name
            // shows no letter. The font is 40% of the size: 64dp gives 25.6sp.
            Text(
                text = fallbackName.trim().take(1).uppercase(),
                color = Color(0xFF6B7280),
                fontSize = (size.value * 0.4f).sp,
                fontWeight = FontWeight.SemiBold,
            )
        } else {
            AsyncImage(
                model = imageUrl,
                contentDescription = fallbackName,
                modifier = Modifier.size(size),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
