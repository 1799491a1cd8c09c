/*
 * Draws one rounded, clickable grid tile for a post, filling whatever size the caller's modifier
 * gives it. It picks an image source from the post and falls back to the post's description when
 * there is none. A play icon is added in the top-right corner when isLegacyReel accepts the post.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ru.talravia.core.network.FeedPostPreview

/**
 * One tile of a profile's posts grid: the post's preview image (or its text when it has no media),
 * with a play mark on videos.
 */
@Composable
internal fun ProfilePostTile(
    modifier: Modifier,
    post: FeedPostPreview,
    cornerRadius: Dp,
    onClick: () -> Unit,
) {
    // The clip comes before background and clickable, so both the fill colour and the touch ripple
    // keep the rounded corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .background(TalraviaAdaptiveColors.surfaceVariant())
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A non-blank previewImageUrl wins; otherwise the first media URL is used. For example, a
        // blank preview with two media URLs shows the first of them. With no media at all, the
        // text branch below runs.
        val preview = post.previewImageUrl?.takeIf { it.isNotBlank() } ?: post.mediaUrls.firstOrNull()
        if (preview != null) {
            AsyncImage(
                model = preview,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Text-only posts show up to five lines of the description at 13 sp, ellipsised.
            Text(
                text = post.description,
                modifier = Modifier.padding(8.dp),
                fontSize = 13.sp,
                maxLines = 5,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Drawn after the content, so the icon sits on top of the image or text.
        if (isLegacyReel(post)) {
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp),
            )
        }
    }
}
