package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.PublicUserSummary

/**
 * The feed's row of the followed people's running lives, one [FeedFollowingLivesItemContent] per
 * stream: the circle opens the live ([onOpenLive] gets its id), the name the host's profile.
 */
@Composable
internal fun FeedFollowingLivesRowIOS(
    liveStreams: List<LiveStream>,
    hostsById: Map<String, PublicUserSummary>,
    onOpenProfile: (String) -> Unit,
    onOpenLive: (String) -> Unit,
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(count = liveStreams.size, key = { index -> liveStreams[index].id }) { index ->
            FeedFollowingLivesItemContent(liveStreams, index, hostsById, { stream -> onOpenLive(stream.id) }, onOpenProfile)
        }
    }
}
