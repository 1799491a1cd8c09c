/*
 * Clears the screen's record of which recommendation videos are active when invoked as a suspend
 * callback. The id list and the slot map are each reset only when they currently hold entries. The
 * autoplay pool's bindings are dropped only together with a non-empty slot map.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import ru.talravia.core.network.FeedPostPreview

internal class SearchStubClearActiveRecommendations(
    private val isTabActive: Boolean,
    private val recommendationRows: List<List<FeedPostPreview>>,
    private val searchAutoplayPool: SearchAutoplayPlayerPool,
    private val recommendationsListState: LazyListState,
    private val showLiveResults: State<Boolean>,
    private val activeRecommendationVideoIds: MutableState<List<String>>,
    private val activeRecommendationVideoSlots: MutableState<Map<String, Int>>,
) : suspend ((Triple<Boolean, List<Pair<String, Int>>, Pair<Int, Int>>) -> Unit) {
    override suspend fun invoke(triple: Triple<Boolean, List<Pair<String, Int>>, Pair<Int, Int>>) {
        if (searchStubScreenLambda1135(activeRecommendationVideoIds).isNotEmpty()) {
            searchStubScreenLambda1136(activeRecommendationVideoIds, emptyList())
        }
        if (searchStubScreenLambda1138(activeRecommendationVideoSlots).isNotEmpty()) {
            searchStubScreenLambda1139(activeRecommendationVideoSlots, emptyMap())
            // An empty slot map skips this call, so the pool is left as it is.
            searchAutoplayPool.clearAllBindings()
        }
    }
}
