/*
 * Collects positions from a flow of Ints and decides when the reels hub feed should page in more
 * items. The class holds every piece of feed state, both APIs and the context only to forward them
 * unchanged to loadMoreIfNeeded, which does the actual loading. emit itself keeps no flags. Every
 * emission near the end of the list calls loadMoreIfNeeded again, including repeated values.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.ReelFeedItem

/**
 * The twenty constructor parameters match loadMoreIfNeeded's arguments one for one. They are
 * passed in the order that function takes, which differs from the constructor's order.
 */
internal class ReelsHubLoadMoreCollector(
    private val reels: MutableState<List<ReelFeedItem>>,
    private val coroutineScope: CoroutineScope,
    private val isRefreshing: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val isLastPage: MutableState<Boolean>,
    private val nextPageIndex: MutableState<Int>,
    private val currentPage: MutableState<Int>,
    private val reelsApi: BackendReelsApi,
    private val userId: String,
    private val reelState: MutableState<String>,
    private val followStates: MutableState<Map<String, Boolean>>,
    private val followRequestedStates: MutableState<Map<String, Boolean>>,
    private val likeStates: MutableState<Map<String, Boolean>>,
    private val likeCounts: MutableState<Map<String, Int>>,
    private val saveStates: MutableState<Map<String, Boolean>>,
    private val userApi: BackendUserApi,
    private val authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    private val authorHandles: MutableState<Map<String, String>>,
    private val authorAvatars: MutableState<Map<String, String>>,
    private val context: Context
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Start loading the next page when the user gets close to the end of the list
        if (reels.value.isNotEmpty() && value >= reels.value.lastIndex - 2) {
            // Worked example: with 10 reels lastIndex is 9, so values 7, 8 and 9 trigger a load.
            // With 3 or fewer reels, lastIndex - 2 is at most 0, so any non-negative value
            // triggers it. An empty list never does.
            loadMoreIfNeeded(
                coroutineScope,
                isRefreshing,
                isLoadingMore,
                isLastPage,
                reels,
                nextPageIndex,
                currentPage,
                reelsApi,
                userId,
                reelState,
                followStates,
                followRequestedStates,
                likeStates,
                likeCounts,
                saveStates,
                userApi,
                authorProfiles,
                authorHandles,
                authorAvatars,
                context
            )
        }
    }
}
