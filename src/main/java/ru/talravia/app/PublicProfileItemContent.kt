/*
 * Draws one row of a three-column profile post grid from items[index], a list already split into
 * rows of post previews. Each filled cell holds a ProfilePostTile with a fixed aspect ratio, and
 * each empty cell holds a spacer of the same weight, so a short last row stays aligned. Tapping a
 * text post calls onOpenPost with the author name before "@" and targetUserId. Tapping a post that
 * isLegacyReel accepts calls onOpenReel with its id. Tapping any other post may shorten the shared
 * posts list and then fills openPostsSheet with that list and the tapped post's position.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.talravia.core.network.FeedPostPreview

@Composable
internal fun PublicProfileItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<List<FeedPostPreview>>,
    targetUserId: String,
    onOpenReel: (String) -> Unit,
    onOpenPost: (String, String) -> Unit,
    posts: MutableState<List<FeedPostPreview>>,
    isPostsLastPage: MutableState<Boolean>,
    postsPageIndex: MutableState<Int>,
    openReelsOverlay: MutableState<ProfileReelsOverlayState?>,
    openPostsSheet: MutableState<OpenPostsSheetState?>,
) {
    val item = items[index]
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(1.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // There are always three columns: col 0..2 reads from the row's chunk, so any fourth entry
        // in a chunk is not drawn.
        repeat(3) { col ->
            val post = item.getOrNull(col) ?: run {
                // The spacer uses the tile's weight and ratio so every row keeps the same height
                // and column widths.
                Spacer(
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(0.7692308f),
                )
                // return@repeat ends this column's pass only, acting like continue.
                return@repeat
            }
            // This flat position assumes every earlier row holds three posts: row 2, column 1
            // gives 2 * 3 + 1 = 7.
            val baseIndex = index * 3 + col
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(0.7692308f)
                    .padding(bottom = 1.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The lambda stays the same across recompositions until a key changes. posts and
                // openPostsSheet are read through .value at tap time, so they need not be keys.
                val onClickCard =
                    remember(post, targetUserId, onOpenReel, baseIndex, onOpenPost) {
                        {
                            if (post.type.equals("text", ignoreCase = true)) {
                                // "name@x" becomes "name", and a null author becomes "user".
                                onOpenPost((post.authorName ?: "user").substringBefore("@"), targetUserId)
                            } else {
                                // The snapshot is taken before trimming so the filter's sizes and
                                // indices all refer to one list.
                                val feed = posts.value
                                if (isLegacyReel(post)) onOpenReel(post.id)
                                else {
                                    // Keeps indices 0–30, the last 30 and the tapped post. With 100
                                    // posts, 31 + 30 = 61 remain, plus the tapped one if between.
                                    if (feed.size > 60) {
                                        posts.value = feed.filterIndexed { idx, p -> idx <= 30 || idx >= feed.size - 30 || p == post }
                                    }
                                    val shown = posts.value
                                    // indexOf finds the tapped post in the trimmed list. If it is
                                    // missing (-1), the sheet falls back to baseIndex.
                                    openPostsSheet.value = OpenPostsSheetState(shown, shown.indexOf(post).takeIf { it >= 0 } ?: baseIndex)
                                }
                            }
                        }
                    }
                ProfilePostTile(
                    Modifier.fillMaxSize(),
                    post,
                    0.dp,
                    onClickCard,
                )
            }
        }
    }
}
