/*
 * Forwards every emission of an Int pair to searchStubScreenLoadMoreRecommendationsIfNeeded, which
 * decides whether another recommendations page is fetched. The pair itself is not passed on, so
 * each emission acts only as a trigger. List state, visibility, paging counters, loading flags and
 * the API client all come from the constructor.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

/**
 * Holds the screen's MutableState holders rather than plain values, so whatever the helper writes
 * through them is seen by every reader of that state.
 */
internal class SearchStubLoadMoreRecommendations(
    private val recommendationsListState: LazyListState,
    private val showLiveResults: State<Boolean>,
    private val recommendations: MutableState<List<FeedPostPreview>>,
    private val recommendationsLastPage: MutableState<Boolean>,
    private val isRefreshingRecommendations: MutableState<Boolean>,
    private val isLoadingMoreRecommendations: MutableState<Boolean>,
    private val recommendationsPage: MutableState<Int>,
    private val postsApi: BackendPostsApi,
    private val recommendationsPageSize: Int,
    private val recommendationsNoGrowthStreak: MutableState<Int>,
    private val recommendationsState: MutableState<String>,
    private val context: Context,
    private val userId: String,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(pair: Pair<Int, Int>) {
        searchStubScreenLoadMoreRecommendationsIfNeeded(
            listState = recommendationsListState,
            showLiveResults = showLiveResults,
            recommendations = recommendations,
            recommendationsLastPage = recommendationsLastPage,
            isRefreshingRecommendations = isRefreshingRecommendations,
            isLoadingMoreRecommendations = isLoadingMoreRecommendations,
            recommendationsPage = recommendationsPage,
            postsApi = postsApi,
            recommendationsPageSize = recommendationsPageSize,
            recommendationsNoGrowthStreak = recommendationsNoGrowthStreak,
            recommendationsState = recommendationsState,
            context = context,
            userId = userId,
            4,
        )
    }
}
