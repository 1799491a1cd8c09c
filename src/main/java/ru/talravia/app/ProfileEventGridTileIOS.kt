/*
 * Draws one clickable event tile at the size the caller's modifier sets. The cover image fills the
 * tile, and the event name sits on top of it. Children of a Box draw in order, so the text caption
 * lands over the image.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.talravia.core.network.UserEventSummary

/** One event of a profile's events grid: its cover (the smallest image it has) with its name over it. */
@Composable
internal fun ProfileEventGridTileIOS(event: UserEventSummary, modifier: Modifier, onClick: () -> Unit) {
    Box(modifier = modifier.background(TalraviaAdaptiveColors.surfaceVariant()).clickable(onClick = onClick)) {
        // The first non-null URL wins. For example, with no previewImageUrl but a
        // compressedImageUrl, the compressed one loads. Crop scales the image to cover the tile
        // and trims the excess.
        AsyncImage(
            model = event.previewImageUrl ?: event.compressedImageUrl ?: event.mainImageUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        // Aligned to the bottom start, the caption sits on a 35% black strip so white text stays
        // readable, and it ends with an ellipsis after two lines.
        Text(
            event.name,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.35f)).padding(8.dp),
        )
    }
}
