package ru.talravia.app

import android.content.Context
import android.view.TextureView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import coil.compose.AsyncImage
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

/**
 * The renderers of the autoplay players: the default ones, falling back to another decoder when
 * the first one fails to start.
 */
internal fun buildSafeVideoRenderersFactory(context: Context): RenderersFactory =
    DefaultRenderersFactory(context).setEnableDecoderFallback(true)

/**
 * Opens a video post of the recommendations as a reel: the reels overlay over the recommended video
 * posts, paging on through the recommendations.
 */
internal fun openReelFromSearch(
    onOpenReel: (String) -> Unit,
    recommendations: MutableState<List<FeedPostPreview>>,
    recommendationsLastPage: MutableState<Boolean>,
    recommendationsPage: MutableState<Int>,
    openReelsOverlay: MutableState<ProfileReelsOverlayState?>,
    startPostId: String,
) {
    val postId = startPostId.trim()
    if (postId.isEmpty()) return
    val videoPosts = recommendations.value.filter { it.isVideoPost() && it.id.trim().isNotEmpty() }
    val startIndex = videoPosts.indexOfFirst { it.id.trim() == postId }
    // A post no longer among the recommendations opens on the reel route alone.
    if (startIndex < 0) return onOpenReel(postId)
    openReelsOverlay.value = ProfileReelsOverlayState(
        postIds = videoPosts.map { it.id.trim() },
        startIndex = startIndex,
        seedPosts = videoPosts,
        searchRecommendationsNextPageIndex = recommendationsPage.value + 1,
        searchRecommendationsLastPage = recommendationsLastPage.value,
    )
}

/**
 * Loads the next page of recommended posts once the list is within [prefetchDistance] rows of its
 * end, while the recommendations are shown. A page that adds no new post counts towards a streak;
 * three such pages in a row, or an empty page, end the paging.
 */
internal suspend fun searchStubScreenLoadMoreRecommendationsIfNeeded(
    listState: LazyListState,
    showLiveResults: State<Boolean>,
    recommendations: MutableState<List<FeedPostPreview>>,
    recommendationsLastPage: MutableState<Boolean>,
    isRefreshingRecommendations: MutableState<Boolean>,
    isLoadingMoreRecommendations: MutableState<Boolean>,
    recommendationsPage: MutableState<Int>,
    postsApi: BackendPostsApi,
    recommendationsPageSize: Int,
    recommendationsNoGrowthStreak: MutableState<Int>,
    recommendationsState: MutableState<String>,
    context: Context,
    userId: String,
    prefetchDistance: Int,
) {
    if (showLiveResults.value || recommendationsLastPage.value) return
    if (isRefreshingRecommendations.value || isLoadingMoreRecommendations.value) return
    val info = listState.layoutInfo
    val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: return
    if (lastVisible < info.totalItemsCount - prefetchDistance) return
    isLoadingMoreRecommendations.value = true
    try {
        postsApi.getRecommendedPosts(recommendationsPage.value + 1, recommendationsPageSize)
            .onSuccess { page ->
                val before = recommendations.value.size
                recommendations.value = (recommendations.value + page.posts).distinctBy { it.id }
                recommendationsPage.value = page.pageIndex
                val grew = recommendations.value.size > before
                recommendationsNoGrowthStreak.value = if (grew) 0 else recommendationsNoGrowthStreak.value + 1
                recommendationsLastPage.value = page.posts.isEmpty() || page.isLastPageEmpty ||
                    recommendationsNoGrowthStreak.value >= 3
            }
            .onFailure { recommendationsState.value = "Не удалось загрузить рекомендации" }
    } finally {
        isLoadingMoreRecommendations.value = false
    }
}

/** Opens a tile: a video as a reel, any other post in the post viewer at its place in the list. */
internal class RecommendationOpenClick(
    private val post: FeedPostPreview,
    private val onOpenPost: (List<FeedPostPreview>, Int) -> Unit,
    private val index: Int,
    private val onOpenReel: (String) -> Unit,
    private val recommendations: MutableState<List<FeedPostPreview>>,
    private val recommendationsLastPage: MutableState<Boolean>,
    private val recommendationsPage: MutableState<Int>,
    private val openReelsOverlay: MutableState<ProfileReelsOverlayState?>,
) : () -> Unit {
    override fun invoke() {
        if (isVideoPost(post)) {
            openReelFromSearch(onOpenReel, recommendations, recommendationsLastPage, recommendationsPage, openReelsOverlay, post.id)
        } else {
            onOpenPost(recommendations.value, index)
        }
    }
}

/** A long press on a tile opens its preview. */
internal class RecommendationLongPressClick(
    private val index: Int,
    private val longPressPostIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        longPressPostIndex.value = index
    }
}

/**
 * One tile of the recommendations grid: the post's preview image, and for a video either a play
 * mark or, when [isAutoplayActive] with a slot of [autoplayPool], the muted looping video itself.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SearchRecommendationTile(
    modifier: Modifier,
    post: FeedPostPreview,
    isAutoplayActive: Boolean,
    autoplayPool: SearchAutoplayPlayerPool?,
    autoplaySlot: Int?,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
) {
    Box(
        modifier = modifier
            .background(TalraviaAdaptiveColors.surfaceVariant())
            .combinedClickable(onClick = onClick, onLongClick = onLongPress),
    ) {
        val imageUrl = post.previewImageUrl?.trim().orEmpty()
        if (imageUrl.isNotEmpty()) {
            AsyncImage(model = imageUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        val videoUrl = post.primaryVideoUrl?.trim().orEmpty()
        if (isAutoplayActive && autoplayPool != null && autoplaySlot != null && videoUrl.isNotEmpty()) {
            val textureView = remember { mutableListOf<TextureView>() }
            AndroidView(
                factory = { context -> TextureView(context).also { textureView += it } },
                modifier = Modifier.fillMaxSize(),
                update = { view -> autoplayPool.bind(autoplaySlot, videoUrl, view) },
            )
            DisposableEffect(autoplayPool, autoplaySlot) {
                onDispose { autoplayPool.unbind(autoplaySlot, textureView.firstOrNull()) }
            }
        } else if (isVideoPost(post)) {
            Icon(
                Icons.Outlined.PlayArrow,
                contentDescription = "Видео",
                tint = Color.White,
                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(20.dp),
            )
        }
    }
}
