/*
 * Draws the live search's result rows for users, public channels and hashtags through one private
 * row layout, and supplies small click objects that hand a row's key to a navigation callback.
 * Each public row builds a title and a subtitle from its item, joining the subtitle's parts with "
 * · ", then passes them to SearchResultRow. That layout draws a round picture or a placeholder,
 * the title with a badge, the subtitle when it is not blank, and an indented divider when asked.
 * The click classes are plain function objects, so a caller can remember one per item and pass it
 * as the row's onClick.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ru.talravia.core.network.HashtagSearchItem
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.SearchPublicChannel

/** Opens [user]'s profile by username. */
internal class UserRowClick(
    private val user: PublicUserSummary,
    private val onOpenProfile: (String) -> Unit,
) : () -> Unit {
    /**
     * Hands over the username, not the user's id, so the profile route is resolved by name.
     */
    override fun invoke() = onOpenProfile(user.username)
}

/** Opens [channel]'s chat by its id. */
internal class ChannelRowClick(
    private val channel: SearchPublicChannel,
    private val onOpenGroupChat: (String) -> Unit,
) : () -> Unit {
    /**
     * The chat id is what identifies the channel for the group chat route.
     */
    override fun invoke() = onOpenGroupChat(channel.chatId)
}

/** Opens the posts of [hashtag]. */
internal class SearchHashtagOpenAction(
    private val hashtag: HashtagSearchItem,
    private val onOpenHashtag: (HashtagSearchItem) -> Unit,
) : () -> Unit {
    /**
     * The whole item is passed on; the screen's callback picks out the hashtag text itself.
     */
    override fun invoke() = onOpenHashtag(hashtag)
}

/** One result row: a round picture (or [placeholder]), a title with a badge, a subtitle. */
@Composable
private fun SearchResultRow(
    imageUrl: String?,
    title: String,
    subtitle: String,
    isVerified: Boolean,
    isAdmin: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit,
    placeholder: @Composable () -> Unit = {},
) {
    // The click covers the whole column, divider included, so a tap anywhere in the row opens it.
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(
                modifier = Modifier.size(46.dp).clip(CircleShape).background(TalraviaAdaptiveColors.surfaceVariant()),
                contentAlignment = Alignment.Center,
            ) {
                // A null or blank URL shows the placeholder instead; users and channels keep the
                // empty default, so their circle stays a plain surfaceVariant disc.
                if (imageUrl.isNullOrBlank()) placeholder() else AsyncImage(model = imageUrl, contentDescription = null, modifier = Modifier.size(46.dp))
            }
            // Weight 1 gives the text column all the width left after the 46dp picture and the
            // 12dp gap.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(title, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, color = TalraviaAdaptiveColors.primaryText())
                    // The two flags are passed straight through; channel and hashtag rows always
                    // pass false for both.
                    TalraviaUserBadgeIcon(isVerified = isVerified, isAdmin = isAdmin, size = 16.dp)
                }
                // A blank subtitle is left out, so the row keeps a single line of text.
                if (subtitle.isNotBlank()) {
                    Text(subtitle, fontSize = 14.sp, color = TalraviaAdaptiveColors.secondaryText())
                }
            }
        }
        if (showDivider) {
            // The 78dp start inset is the 20dp row padding plus the 46dp picture plus the 12dp
            // gap, which lines the divider up with the text column.
            HorizontalDivider(modifier = Modifier.padding(start = 78.dp), color = TalraviaAdaptiveColors.softDivider())
        }
    }
}

/** A user found by the live search: username, name and followers. */
@Composable
internal fun SearchUserResultRow(user: PublicUserSummary, showDivider: Boolean, onClick: () -> Unit) {
    // A missing name becomes empty and is then filtered out of the subtitle.
    val name = user.name?.trim().orEmpty()
    // With name "Anna" and 12 followers the subtitle reads "Anna · 12 подписчиков"; with no name
    // it is just "12 подписчиков", because the followers part is never blank.
    SearchResultRow(
        imageUrl = user.avatarUrl,
        title = user.username,
        subtitle = listOf(name, "${user.followersCount} подписчиков").filter { it.isNotBlank() }.joinToString(" · "),
        isVerified = user.isVerified,
        isAdmin = user.isAdmin,
        showDivider = showDivider,
        onClick = onClick,
    )
}

/** A public channel found by the live search: name, link and members. */
@Composable
internal fun SearchChannelResultRow(channel: SearchPublicChannel, showDivider: Boolean, onClick: () -> Unit) {
    // A blank channel username turns the "@" part into an empty string through takeIf and orEmpty,
    // and the filter drops it; otherwise the subtitle reads like "@news · 5 участников".
    SearchResultRow(
        imageUrl = channel.imageUrl,
        title = channel.name,
        subtitle = listOf("@${channel.channelUsername}".takeIf { channel.channelUsername.isNotBlank() }.orEmpty(), "${channel.usersCount} участников")
            .filter { it.isNotBlank() }.joinToString(" · "),
        isVerified = false,
        isAdmin = false,
        showDivider = showDivider,
        onClick = onClick,
    )
}

/** A hashtag found by the live search, with its post count. */
@Composable
internal fun SearchHashtagResultRow(item: HashtagSearchItem, showDivider: Boolean, onClick: () -> Unit) {
    // Hashtags have no image, so the Tag icon placeholder is always shown, and the title gets a
    // leading '#'.
    SearchResultRow(
        imageUrl = null,
        title = "#${item.hashtag}",
        subtitle = "${item.count} публикаций",
        isVerified = false,
        isAdmin = false,
        showDivider = showDivider,
        onClick = onClick,
        placeholder = { Icon(Icons.Outlined.Tag, contentDescription = null) },
    )
}
