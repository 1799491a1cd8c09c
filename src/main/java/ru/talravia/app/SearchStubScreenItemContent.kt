/*
 * Renders a preview card for one search-result post inside a column, and routes its open button
 * either to the reels flow or to the post viewer. The caller owns every input: the post, the two
 * open callbacks, the preview selection, the recommendation list with its paging flags, and the
 * reels overlay. Pressing the button first writes null into previewPost. For video posts it then
 * hands the list, paging and overlay states to openReelFromSearch. Otherwise it passes the
 * recommendation list with a start index to onOpenPost.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import ru.talravia.core.network.FeedPostPreview

/**
 * Keeps no state of its own, because every MutableState here is owned by the caller, so the writes
 * made in the button handler are seen by anything else reading the same states.
 */
internal class SearchStubScreenItemContent(
    private val previewPostItem: FeedPostPreview,
    private val onOpenReel: (String) -> Unit,
    private val onOpenPost: (List<FeedPostPreview>, Int) -> Unit,
    private val muted: Color,
    private val previewPost: MutableState<FeedPostPreview?>,
    private val recommendations: MutableState<List<FeedPostPreview>>,
    private val recommendationsLastPage: MutableState<Boolean>,
    private val recommendationsPage: MutableState<Int>,
    private val openReelsOverlay: MutableState<ProfileReelsOverlayState?>,
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a Column, although
     * the body does not use the receiver itself.
     */
    @Composable
    fun ColumnScope.Content() {
        val preview = previewPostItem
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Предпросмотр", color = TalraviaAdaptiveColors.primaryText(), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // The 10:13 aspect ratio sets the box height from its width, so a 260 dp wide card is
            // 338 dp tall, and the card keeps that size whether or not an image loads.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(10f / 13f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(TalraviaAdaptiveColors.surfaceVariant()),
                contentAlignment = Alignment.TopStart,
            ) {
                // Because the URL is trimmed first, a URL made only of spaces counts as missing
                // and leaves just the surfaceVariant background. A null URL ends up the same way
                // through orEmpty.
                val imageUrl = preview.previewImageUrl?.trim().orEmpty()
                if (imageUrl.isNotEmpty()) {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = "Предпросмотр",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // The icon is drawn after the image so it sits on top. Its own Center alignment
                // overrides the box's TopStart default.
                if (isVideoPost(preview)) {
                    Icon(
                        imageVector = Icons.Outlined.PlayArrow,
                        contentDescription = "Видео",
                        modifier = Modifier.align(Alignment.Center).size(38.dp),
                        tint = Color.White,
                    )
                }
            }
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Лайки: ${preview.likesCount}", color = muted, fontSize = 13.sp)
                Text("Комменты: ${preview.commentsCount}", color = muted, fontSize = 13.sp)
                // A zero view count hides the views label, leaving only likes and comments.
                if (preview.viewsCount > 0) {
                    Text("Просмотры: ${preview.viewsCount}", color = muted, fontSize = 13.sp)
                }
            }
            // The handler clears previewPost before either navigation call, so the preview
            // selection is already empty when the reel or post opens.
            Button(
                onClick = {
                    previewPost.value = null
                    val idx = recommendations.value.indexOfFirst { it.id == preview.id }
                    if (isVideoPost(preview)) {
                        // Video posts are identified by the preview id rather than a list index,
                        // together with the shared recommendation and paging states.
                        openReelFromSearch(
                            onOpenReel = onOpenReel,
                            recommendations = recommendations,
                            recommendationsLastPage = recommendationsLastPage,
                            recommendationsPage = recommendationsPage,
                            openReelsOverlay = openReelsOverlay,
                            startPostId = preview.id,
                        )
                    } else {
                        // Falls back to the first item when the preview is not in the list
                        onOpenPost(recommendations.value, if (idx >= 0) idx else 0)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                content = { Text("Открыть") },
            )
        }
    }
}
