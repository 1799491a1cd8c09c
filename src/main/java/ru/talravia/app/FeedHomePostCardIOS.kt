/*
 * Lays out one post card purely from its parameters. It keeps no state of its own, so every tap
 * goes back through a callback and the caller must pass updated flags and counts. Media appears
 * only when the post has an image URL or, for the card marked active, a video URL. Inactive cards
 * never create the inline player. The counts are shown as given and not derived from the post.
 */
package ru.talravia.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ru.talravia.core.network.FeedPostPreview

/**
 * The post card of the home feed and the posts overlay: author row, media, the like / comment /
 * share / save row, the like count, the description and the comments link. The like and save
 * buttons are disabled while likeEnabled / saveEnabled are false.
 */
@Composable
internal fun FeedHomePostCardIOS(
    post: FeedPostPreview,
    authorHandle: String,
    authorAvatarUrl: String?,
    authorIsVerified: Boolean,
    authorIsAdmin: Boolean,
    isRecommended: Boolean = false,
    isActive: Boolean,
    isLiked: Boolean,
    isSaved: Boolean,
    likesCount: Int,
    commentsCount: Int,
    likeEnabled: Boolean,
    saveEnabled: Boolean,
    onAuthorClick: () -> Unit,
    onToggleLike: () -> Unit,
    onToggleSave: () -> Unit,
    onOpenComments: () -> Unit,
    onShare: () -> Unit,
    onOpenLikes: () -> Unit,
    onOpenCommentsLabel: () -> Unit,
    onOwnerActions: (() -> Unit)? = null,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The author area takes all free width, pushing the recommendation label and the
            // actions button to the row's end.
            Row(
                modifier = Modifier.weight(1f).clickable(onClick = onAuthorClick),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FeedUserAvatar(imageUrl = authorAvatarUrl, fallbackName = authorHandle, size = 34.dp)
                Text(
                    text = authorHandle,
                    modifier = Modifier.padding(start = 8.dp, end = 4.dp),
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 15.sp,
                )
                TalraviaUserBadge(isVerified = authorIsVerified, isAdmin = authorIsAdmin)
            }
            if (isRecommended) {
                Text(text = "Рекомендации", color = Color(0xFF8E8E93), fontSize = 12.sp)
            }
            // The actions button exists only when a callback is given; the default null hides it.
            if (onOwnerActions != null) {
                IconButton(onClick = onOwnerActions) { Icon(Icons.Filled.MoreHoriz, "actions") }
            }
        }
        // The preview image wins; without one, the first media URL is used, and with neither the
        // value is null.
        val imageUrl = post.previewImageUrl ?: post.mediaUrls.firstOrNull()
        // Only the active card with a non-blank video URL gets a player, so scrolled-off cards
        // show just the still image.
        val videoUrl = post.primaryVideoUrl?.takeIf { isActive && it.isNotBlank() }
        // Posts with no usable image and no playable video skip the square media box entirely.
        if (!imageUrl.isNullOrBlank() || videoUrl != null) {
            // Video posts show their preview frame; the card the feed marks active plays over it.
            Box(modifier = Modifier.fillMaxWidth().aspectRatio(1f)) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = if (isActive && post.isVideoPost()) "video" else null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // Composed after the image, the player draws on top of it in the same square.
                if (videoUrl != null) FeedInlineVideo(videoUrl, Modifier.fillMaxSize())
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The button can be disabled while likeEnabled is false. The icon is red when liked;
            // Unspecified leaves it untinted otherwise.
            IconButton(onClick = onToggleLike, enabled = likeEnabled) {
                Icon(
                    if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    if (isLiked) "unlike" else "like",
                    tint = if (isLiked) Color(0xFFFF3B30) else Color.Unspecified,
                )
            }
            // The bubble icon and the comments label below have separate callbacks.
            IconButton(onClick = onOpenComments) { Icon(Icons.Outlined.ChatBubbleOutline, "comments") }
            IconButton(onClick = onShare) { Icon(Icons.Filled.Share, "share") }
            // The spacer takes the leftover width, so save sits at the right edge.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(onClick = onToggleSave, enabled = saveEnabled) {
                Icon(
                    if (isSaved) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                    if (isSaved) "unsave" else "save",
                )
            }
        }
        // The like count is always shown, even at zero, and a tap opens the likes list.
        Text(
            text = "Нравится: $likesCount",
            modifier = Modifier.padding(horizontal = 12.dp).clickable(onClick = onOpenLikes),
            fontWeight = FontWeight.SemiBold,
            fontSize = 14.sp,
        )
        // A blank description adds no text line.
        if (post.description.isNotBlank()) {
            Text(
                text = post.description,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
                fontSize = 14.sp,
            )
        }
        // The comments label appears only for a positive count, so posts without comments show
        // none.
        if (commentsCount > 0) {
            Text(
                text = "Комментарии: $commentsCount",
                modifier = Modifier.padding(horizontal = 12.dp).clickable(onClick = onOpenCommentsLabel),
                color = Color(0xFF8E8E93),
                fontSize = 14.sp,
            )
        }
    }
}
