/*
 * Renders one lazy-list header item for a public profile as a three-column row: the follower count
 * on the left, a story or live avatar with the name and bio in the centre, and the following count
 * on the right. All inputs are captured at construction, and `invoke` draws them each time it is
 * composed. The follower and following counts are read from `profile` during composition, so they
 * update when that state changes. Taps on the side columns only write a tab into
 * `openRelationsTab`. Avatar taps call the optional live or story callbacks.
 */
package ru.talravia.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceAtLeast
import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.PublicUserSummary

/**
 * The three `MutableState` fields are shared with the caller: `profile` and `activeLive` are read
 * here, and `openRelationsTab` is written here.
 */
internal class PublicProfileStubItemContent(
    private val targetUserId: String,
    private val openRelationsTab: MutableState<ProfileRelationTab?>,
    private val muted: Color,
    private val profile: MutableState<PublicUserSummary?>,
    private val avatarUrl: String,
    private val hasProfileStories: Boolean,
    private val hasActiveLive: Boolean,
    private val storyRingColor: Color,
    private val onOpenLive: ((String) -> Unit)?,
    private val storyToOpenId: String,
    private val onOpenStory: ((String) -> Unit)?,
    private val displayName: String,
    private val bioText: String,
    private val activeLive: MutableState<LiveStream?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Слева: подписчики
            Column(
                modifier = Modifier
                    .width(84.dp)
                    .clickable(enabled = targetUserId.isNotEmpty()) {
                        // This click is disabled when `targetUserId` is empty, so a profile
                        // without an id never sets a relations tab.
                        openRelationsTab.value = ProfileRelationTab.Followers
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Reading `.value` inside composition subscribes this column to `profile`. While
                // it is null, the count shows "0".
                val s = profile.value
                // Negative counts are clamped, so -3 renders as "0". A null profile or count also
                // falls back to "0".
                Text(
                    text = s?.followersCount?.coerceAtLeast(0)?.toString() ?: "0",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.displaySmall
                )
                Text(
                    text = "Подписчики",
                    fontSize = 13.sp,
                    color = muted
                )
            }
            // Центр: аватар + ник + био
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The ring is shown for stories or an active live. For example, with no stories
                // but a live, `hasProfileStories` here is true.
                ProfileStoryAvatar(
                    avatarUrl = avatarUrl,
                    hasProfileStories = hasProfileStories || hasActiveLive,
                    hasActiveLive = hasActiveLive,
                    storyRingColor = storyRingColor,
                    onClick = {
                        val live = activeLive.value
                        if (live != null && onOpenLive != null) {
                            // A live takes priority over a story. It is checked against
                            // `activeLive.value` at tap time, not against the `hasActiveLive`
                            // flag.
                            onOpenLive(live.id)
                        } else if (storyToOpenId.isNotBlank() && onOpenStory != null) {
                            // Reached only when there is no live or no live handler. If the story
                            // id is blank or there is no story handler, the tap does nothing.
                            onOpenStory(storyToOpenId)
                        }
                    }
                )
                // The name is kept to one line and ellipsized, so long names do not push the side
                // columns.
                Text(
                    text = displayName,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.headlineLarge
                )
                // A bio made only of whitespace counts as blank, and no bio text is drawn for it.
                if (bioText.isNotBlank()) {
                    Text(
                        text = bioText,
                        fontSize = 17.sp,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        maxLines = 2,
                        lineHeight = 22.sp,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                    )
                }
            }
            // Справа: подписки
            Column(
                modifier = Modifier
                    .width(84.dp)
                    .clickable(enabled = targetUserId.isNotEmpty()) {
                        // This mirrors the followers column and is likewise disabled for an empty
                        // `targetUserId`.
                        openRelationsTab.value = ProfileRelationTab.Following
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val s = profile.value
                // The same clamping applies here: a null or negative following count shows "0".
                Text(
                    text = s?.followingCount?.coerceAtLeast(0)?.toString() ?: "0",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.displaySmall
                )
                Text(
                    text = "Подписки",
                    fontSize = 13.sp,
                    color = muted
                )
            }
        }
    }
}
