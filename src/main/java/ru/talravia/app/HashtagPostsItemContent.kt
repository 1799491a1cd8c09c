/*
 * Shows post previews as a grid with three tiles per row, and turns a tap on a tile into
 * navigation state. The posts come from shared MutableState. A tap either writes the reels overlay
 * state or the posts sheet state, which other code observes. For a video post with no usable id,
 * the tap calls onOpenReel instead.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.talravia.core.network.FeedPostPreview

internal class HashtagPostsItemContent(
    private val posts: MutableState<List<FeedPostPreview>>,
    private val onOpenReel: (String) -> Unit,
    private val openReelsOverlay: MutableState<ProfileReelsOverlayState?>,
    private val openPostsSheet: MutableState<OpenPostsSheetState?>
) {
    @Composable
    operator fun invoke() {
        // Reading posts.value here subscribes the composable to that state, so the grid recomposes
        // when the list is replaced.
        val postList = posts.value
        // Seven posts give rows of sizes 3, 3 and 1.
        val rows = postList.chunked(3)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = 1.dp,
                    bottom = 1.dp
                ),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.Start
        ) {
            rows.forEachIndexed { rowIndex, row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(1.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Every row draws three slots, so a partial last row keeps the same tile
                    // widths; with seven posts the last row has one tile and two spacers.
                    repeat(3) { slotIndex ->
                        val item = row.getOrNull(slotIndex)
                        if (item == null) {
                            // The spacer has the same weight and aspect ratio as a tile, so an
                            // incomplete row keeps the full tile height.
                            Spacer(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(0.7692308f)
                            )
                        } else {
                            // This is the item's position in the whole list; for example, row 2,
                            // slot 0 gives 6. It becomes the sheet's start index.
                            val flatIndex = rowIndex * 3 + slotIndex

                            SearchRecommendationTile(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(0.7692308f),
                                post = item,
                                isAutoplayActive = false,
                                autoplayPool = null,
                                autoplaySlot = null,
                                onLongPress = {},
                                onClick = {
                                    if (item.isVideoPost()) {
                                        // The click reads posts.value at tap time, not the list
                                        // captured during composition, so the overlay is built
                                        // from the latest posts. Video posts with blank ids are
                                        // left out.
                                        val videoPosts =
                                            posts.value.filter {
                                                it.isVideoPost() &&
                                                    it.id.trim().isNotEmpty()
                                            }

                                        // Ids are trimmed and deduplicated, so the overlay pages
                                        // through each video id once, in list order.
                                        val initialPostIds =
                                            videoPosts
                                                .map { it.id.trim() }
                                                .distinct()

                                        if (initialPostIds.isNotEmpty()) {
                                            val selectedPostId =
                                                item.id.trim()

                                            // If the tapped post's trimmed id is not in the list,
                                            // for example because it is blank, the overlay starts
                                            // at index 0.
                                            val initialIndex =
                                                initialPostIds.indexOf(
                                                    selectedPostId
                                                ).takeIf { it >= 0 } ?: 0

                                            // Seed previews are picked from the full list by
                                            // trimmed id, so a repeated id brings every preview
                                            // that carries it.
                                            val initialPreviews =
                                                posts.value.filter {
                                                    it.id.trim() in initialPostIds
                                                }

                                            openReelsOverlay.value =
                                                ProfileReelsOverlayState(
                                                    postIds = initialPostIds,
                                                    startIndex = initialIndex,
                                                    seedPosts = initialPreviews
                                                )
                                        } else {
                                            // This is reached only when no video post has a
                                            // non-blank id; the untrimmed id is passed on as it
                                            // is.
                                            onOpenReel(item.id)
                                        }
                                    } else {
                                        // A non-video tap opens the sheet over the whole list,
                                        // including video posts, starting at the tapped position
                                        // clamped to the list's index range.
                                        openPostsSheet.value =
                                            OpenPostsSheetState(
                                                posts = posts.value,
                                                startIndex =
                                                    flatIndex
                                                        .coerceIn(
                                                            0,
                                                            posts.value.lastIndex
                                                        )
                                            )
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
