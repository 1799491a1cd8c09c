/*
 * Draws one stateless story cell from the flags it is given; every navigation leaves through the
 * three callbacks. A running live outranks stories in the ring colour, the tap target and the
 * label.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * The signed-in user's cell at the head of the feed's stories row. A tap opens the user's live
 * when one runs, else the story to open when there are stories, else the story composer; the "+"
 * always opens the composer. The ring is coloured while a story is unseen or a live runs.
 */
@Composable
internal fun FeedCurrentStoryIOS(
    currentUsername: String,
    currentAvatarUrl: String,
    currentUserActiveLiveId: String?,
    hasCurrentUserStories: Boolean,
    hasUnseenCurrentUserStories: Boolean,
    currentUserStoryToOpenId: String,
    onOpenCreateStory: () -> Unit,
    onOpenLive: (String) -> Unit,
    onOpenStory: (String) -> Unit,
) {
    // The first match wins. A running live with unseen stories still gets the red ring, and seen
    // stories without a live get grey.
    val ringColor = when {
        currentUserActiveLiveId != null -> Color(0xFFE53935)
        hasUnseenCurrentUserStories -> Color(0xFFFF9800)
        else -> Color.LightGray
    }
    // The column is wider than the 68 dp circle so the label has room; a longer label is cut with
    // an ellipsis.
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(76.dp)) {
        Box(
            modifier = Modifier
                .size(68.dp)
                .border(2.dp, ringColor, CircleShape)
                .clip(CircleShape)
                .clickable {
                    // A story opens only when the flag is set and the id is not blank. With
                    // stories but an empty id, the tap opens the composer.
                    when {
                        currentUserActiveLiveId != null -> onOpenLive(currentUserActiveLiveId)
                        hasCurrentUserStories && currentUserStoryToOpenId.isNotBlank() -> onOpenStory(currentUserStoryToOpenId)
                        else -> onOpenCreateStory()
                    }
                },
        ) {
            // A blank avatar URL shows no image; the ring and the "+" badge still draw.
            if (currentAvatarUrl.isNotBlank()) {
                AsyncImage(
                    model = currentAvatarUrl,
                    contentDescription = currentUsername,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(68.dp),
                )
            }
            // The badge has its own clickable inside the circle's, so a tap on it goes to the
            // composer and not to the branch above.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF2196F3))
                    .clickable(onClick = onOpenCreateStory),
            ) { Text("+", color = Color.White) }
        }
        Text(
            text = if (currentUserActiveLiveId != null) "В эфире" else "Ваша история",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
