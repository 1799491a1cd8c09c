/*
 * Draws one row of a three-column post grid in a lazy list from rows that are already split,
 * filling missing slots with spacers. Each tile's click takes one of three routes. Photo sets are
 * saved through WatchHistoryStore and open a reels overlay by writing openReelsOverlayState,
 * seeded from the shared paging state. Posts that isLegacyReel accepts go to onOpenReel, and all
 * others go to onOpenPost.
 */
package ru.talravia.app

import android.content.Context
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

internal class ProfileHomePostsRowItem(
    private val items: List<List<FeedPostPreview>>,
    private val userId: String,
    private val context: Context,
    private val onOpenReel: (FeedPostPreview) -> Unit,
    private val onOpenPost: (FeedPostPreview) -> Unit,
    private val postsState: MutableState<List<FeedPostPreview>>,
    private val isLastPageState: MutableState<Boolean>,
    private val currentPageState: MutableState<Int>,
    private val profileState: MutableState<PublicUserSummary?>,
    private val openReelsOverlayState: MutableState<ProfileReelsOverlayState?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, rowIndex: Int) {
        val row = items[rowIndex]
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(1.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // There are three slots per row. getOrNull returns null past the end of a short last
            // row, and a spacer with the tile's weight and ratio keeps the columns aligned.
            repeat(3) { col ->
                val post = row.getOrNull(col)
                if (post == null) {
                    Spacer(Modifier.weight(1f).aspectRatio(0.7692308f))
                } else {
                    // This is the post's position in the flat list: row 2, column 1 gives 2 * 3 +
                    // 1 = 7. It becomes startIndex, so items must be postsState's list split into
                    // threes in the same order.
                    val idx = rowIndex * 3 + col
                    Box(
                        Modifier
                            .weight(1f)
                            .aspectRatio(0.7692308f)
                            .padding(bottom = 1.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        ProfilePostTile(
                            Modifier.fillMaxSize(),
                            post,
                            0.dp,
                            onClick = {
                                if (post.isPhotoSet) {
                                    WatchHistoryStore(context).savePhotoPost(post)
                                    // The state values are read when the tile is clicked, not
                                    // during composition, so the overlay gets the posts loaded at
                                    // that moment. toList copies that list, and the next page to
                                    // load is currentPageState plus one.
                                    openReelsOverlayState.value = ProfileReelsOverlayState(
                                        postIds = postsState.value.map { it.id }, startIndex = idx, seedPosts = postsState.value.toList(),
                                        userPostsOwnerId = userId, userPostsNextPageIndex = currentPageState.value + 1,
                                        userPostsLastPage = isLastPageState.value,
                                    )
                                } else if (isLegacyReel(post)) {
                                    onOpenReel(post)
                                } else {
                                    onOpenPost(post)
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}
