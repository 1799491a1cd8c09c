/*
 * Lays out one tappable schedule row: a 56 dp rounded thumbnail on the left and, beside it, the
 * event's name with an optional place line below, each cut to one line.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ru.talravia.core.network.UserEventSummary

/**
 * One upcoming event of the own profile's schedule: its image, name and place; a tap runs
 * [onClick].
 */
@Composable
internal fun ProfileUpcomingEventRowIOS(
    event: UserEventSummary,
    onClick: () -> Unit,
) {
    // Padding comes after clickable, so the whole padded row takes the tap, not just its content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The first non-null of the compressed, preview and main image URLs is used; the field
        // background stays visible behind the rounded clip while the image loads or when none is
        // set.
        AsyncImage(
            model = event.compressedImageUrl ?: event.previewImageUrl ?: event.mainImageUrl,
            contentDescription = null,
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(TalraviaAdaptiveColors.fieldBackground()),
            contentScale = ContentScale.Crop,
        )
        // weight(1f) gives the text column all the width left after the thumbnail, so long texts
        // ellipsize instead of widening the row.
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                text = event.name,
                color = TalraviaAdaptiveColors.primaryText(),
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or blank place adds no second line, so such rows show the name alone.
            event.locationLabel?.takeIf { it.isNotBlank() }?.let { place ->
                Text(
                    text = place,
                    color = TalraviaAdaptiveColors.secondaryText(),
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
