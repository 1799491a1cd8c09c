/*
 * Draws the feed's recommended-user UI: a horizontal row of cards, the rows of the full list, and
 * the closing "show all" card. Each follow button takes its label from recommendedFollowLabel and
 * is enabled only when the user is not followed, not requested and has no request in flight. So
 * these buttons can only start a follow and never undo one. The row builds its cells through
 * FeedRecommendedUsersRowItem and FeedRecommendedUsersMoreCardContent, which receive the id sets
 * and callbacks.
 */
package ru.talravia.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.talravia.core.network.PublicUserSummary

/** The follow button's text: followed, follow requested, or the offer to follow. */
private fun recommendedFollowLabel(isFollowing: Boolean, isRequested: Boolean): String = when {
    // Following wins over requested when both are true.
    isFollowing -> "Вы подписаны"
    isRequested -> "Заявка отправлена"
    else -> "Подписаться"
}

/**
 * The feed's horizontal row of recommended users: one card per user and, when
 * [showsRecommendedUsersMoreCard], a last card that opens the list of all of them.
 */
@Composable
internal fun FeedRecommendedUsersRowIOS(
    users: List<PublicUserSummary>,
    showsRecommendedUsersMoreCard: Boolean,
    viewerFollowingUserIds: Set<String>,
    followRequestedUserIds: Set<String>,
    followInFlightUserIds: Set<String>,
    onOpenProfile: (PublicUserSummary) -> Unit,
    onToggleFollow: (PublicUserSummary) -> Unit,
    onShowAll: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(
            text = "Рекомендации для вас",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp),
            fontWeight = FontWeight.SemiBold,
            fontSize = 15.sp,
        )
        // Built once per composition and called inside each LazyRow item with that item's scope
        // and index.
        val rowItem = FeedRecommendedUsersRowItem(
            users, viewerFollowingUserIds, followRequestedUserIds, followInFlightUserIds, onOpenProfile, onToggleFollow,
        )
        val moreCard = FeedRecommendedUsersMoreCardContent(onShowAll)
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(horizontal = 10.dp),
        ) {
            // Users are keyed by id, and the more card uses a fixed string key; the two stay
            // distinct as long as no user id equals that string.
            items(count = users.size, key = { index -> users[index].id }) { index -> rowItem(this, index) }
            if (showsRecommendedUsersMoreCard) {
                // Added only when the caller asks for it, so the row can end without a way to open
                // the full list.
                item(key = "recommended_more") { moreCard(this) }
            }
        }
    }
}

/** One recommended user's card in the row: avatar, name and the follow button. */
@Composable
internal fun FeedRecommendedUserCardIOS(
    user: PublicUserSummary,
    isFollowing: Boolean,
    isRequested: Boolean,
    isInFlight: Boolean,
    onOpenProfile: () -> Unit,
    onToggleFollow: () -> Unit,
) {
    // The fixed 150dp width keeps every card the same size whatever the name's length; long names
    // are cut with an ellipsis below.
    Surface(
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, Color(0xFFE3E5EA)),
        modifier = Modifier.width(150.dp),
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the avatar and name open the profile. The button sits outside this clickable
            // column, so tapping it doesn't also open the profile.
            Column(
                modifier = Modifier.clickable(onClick = onOpenProfile),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                FeedUserAvatar(imageUrl = user.avatarUrl, fallbackName = user.username, size = 64.dp)
                Text(
                    text = user.username,
                    modifier = Modifier.padding(top = 6.dp),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Disabled while in flight and once followed or requested, so repeated taps can't send
            // a second request; the label alone reports the result.
            Button(
                onClick = onToggleFollow,
                enabled = !isInFlight && !isFollowing && !isRequested,
                modifier = Modifier.padding(top = 6.dp).height(34.dp),
            ) {
                Text(text = recommendedFollowLabel(isFollowing, isRequested), fontSize = 12.sp)
            }
        }
    }
}

/** One recommended user's row in the list of all recommended users. */
@Composable
internal fun FeedRecommendedUserListRowIOS(
    user: PublicUserSummary,
    isFollowing: Boolean,
    isRequested: Boolean,
    isInFlight: Boolean,
    onOpenProfile: () -> Unit,
    onToggleFollow: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the avatar and name all the width the button leaves, and that whole
        // area opens the profile.
        Row(
            modifier = Modifier.weight(1f).clickable(onClick = onOpenProfile),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FeedUserAvatar(imageUrl = user.avatarUrl, fallbackName = user.username, size = 40.dp)
            Text(text = user.username, modifier = Modifier.padding(start = 10.dp), fontWeight = FontWeight.SemiBold)
        }
        // Uses the same enable rule and label as the card's button, so both views agree for the
        // same user.
        OutlinedButton(onClick = onToggleFollow, enabled = !isInFlight && !isFollowing && !isRequested) {
            Text(text = recommendedFollowLabel(isFollowing, isRequested), fontSize = 12.sp)
        }
    }
}

/** The last card of the recommended row, opening the list of all recommended users. */
@Composable
internal fun FeedRecommendedUsersMoreCardIOS(onShowMore: () -> Unit) {
    // Same shape, border and width as the user cards, and the whole surface is the click target.
    Surface(
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, Color(0xFFE3E5EA)),
        modifier = Modifier.width(150.dp).clickable(onClick = onShowMore),
    ) {
        Text(text = "Показать всех", modifier = Modifier.padding(vertical = 48.dp, horizontal = 16.dp))
    }
}
