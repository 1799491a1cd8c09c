/*
 * Renders one followed live stream as a fixed-width tile: a circular avatar with a colored ring
 * and a pill badge on top, and the host's name underneath. The stream is picked from items by
 * index, and its host is looked up in hostsById by the trimmed host id. Tapping the tile hands the
 * whole stream to onOpenLive. Tapping the name hands the resolved username to onOpenProfile.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.PublicUserSummary

@Composable
internal fun LazyItemScope.FeedFollowingLivesItemContent(
    items: List<LiveStream>,
    index: Int,
    hostsById: Map<String, PublicUserSummary>,
    onOpenLive: (LiveStream) -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    // index must lie in 0 until items.size, otherwise this lookup throws.
    val stream = items[index]
    // The id is trimmed so an id with stray spaces still matches; the map's keys must already be
    // stored trimmed.
    val host = hostsById[stream.hostUserId.trim()]
    // Falls back to the stream's host name, then to the tail of the host id.
    // Only a real name is used to open the profile; the id tail is for display only.
    val profileName = host?.username?.trim().takeIf { !it.isNullOrBlank() }
        ?: stream.hostUsername.trim().takeIf { it.isNotEmpty() }
    // The id tail reads the untrimmed id: "abcdef0123456789" shows as "01234567" and an id under
    // eight characters shows whole.
    val displayName = profileName ?: stream.hostUserId.takeLast(8)
    // A blank URL counts as no avatar, so the placeholder is drawn instead.
    val avatarUrl = host?.avatarUrl?.takeIf { it.isNotBlank() }
    val avatarModel = rememberHighQualityImageModel(avatarUrl, 72.dp)
    Column(
        modifier = Modifier.width(84.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .clickable { onOpenLive(stream) },
            contentAlignment = Alignment.Center,
        ) {
            // The red disc fills the tile, and the white disc inset by 3dp leaves a 3dp ring
            // visible around it.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clip(CircleShape)
                    .background(Color(0xFFD63E3E)),
            )
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .padding(3.dp)
                    .clip(CircleShape)
                    .background(Color.White),
            )
            // The avatar is inset 5dp, leaving a 2dp white gap inside the ring; the placeholder's
            // 62dp equals 72 minus 2 times 5.
            if (avatarModel != null) {
                AsyncImage(
                    model = avatarModel,
                    contentDescription = "Ведущий эфира",
                    modifier = Modifier
                        .matchParentSize()
                        .padding(5.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                IOSAvatarPlaceholder(size = 62.dp)
            }
            // Drawn last so it overlaps the avatar; a 999dp corner radius makes a pill whatever
            // the text width.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = (-1).dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(Color(0xFFD63E3E))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            ) {
                Text("ЭФИР", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
        // A single ellipsized line keeps long names within the tile's 84dp width.
        Text(
            text = displayName,
            modifier = Modifier
                .padding(top = 6.dp)
                .clickable(enabled = profileName != null) { profileName?.let(onOpenProfile) },
            color = TalraviaAdaptiveColors.primaryText(),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
