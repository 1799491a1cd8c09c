/*
 * Renders the row of followed users' live streams as a lazy-list item. It reads the stream list
 * and the host map from shared state on each composition, so an update to either redraws the row.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.PublicUserSummary

internal class FeedFollowingLivesItem(
    private val onOpenProfile: (String) -> Unit,
    private val onOpenLive: (String) -> Unit,
    private val followingLiveStreamsState: MutableState<List<LiveStream>>,
    private val followingLiveHostsState: MutableState<Map<String, PublicUserSummary>>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Both callbacks are handed on unchanged; only the state values are unwrapped here.
        FeedFollowingLivesRowIOS(
            liveStreams = followingLiveStreamsState.value,
            hostsById = followingLiveHostsState.value,
            onOpenProfile = onOpenProfile,
            onOpenLive = onOpenLive,
        )
    }
}
