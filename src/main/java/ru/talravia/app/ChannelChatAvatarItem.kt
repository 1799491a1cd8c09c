/*
 * Draws a channel header card for a lazy list, with a round avatar on the left and the channel
 * name in a filled box on the right. The avatar shows the remote image when the URL has text,
 * otherwise an icon, with a spinner on top while an update runs. The caller owns both flags and
 * the click handler.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * card, field and divider are caller colours for the outer card, the inner fills and the avatar
 * ring.
 */
@Composable
internal fun LazyItemScope.ChannelChatAvatarItem(
    card: Color,
    chatAvatarUrl: String?,
    field: Color,
    divider: Color,
    canEditAvatar: Boolean,
    isAvatarUpdating: Boolean,
    onAvatarClick: () -> Unit,
    chatName: String
) {
    // Blank or whitespace-only URLs become null, so "  " falls back to the icon instead of going
    // to the image loader.
    val avatarUrl = chatAvatarUrl?.trim()?.takeIf { it.isNotEmpty() }
    // The first padding sits before clip and background, so the 20dp margin lies outside the
    // rounded card and the 18/14dp padding inside it.
    Row(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(card)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Because clip comes before background and border, the fill, ring and ripple are circular.
        // Clicks are disabled while updating, which blocks repeat taps.
        Box(
            modifier = Modifier
                .size(84.dp)
                .clip(CircleShape)
                .background(field)
                .border(2.dp, divider, CircleShape)
                .clickable(enabled = canEditAvatar && !isAvatarUpdating, onClick = onAvatarClick),
            contentAlignment = Alignment.Center
        ) {
            if (avatarUrl != null) {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = "Аватар канала",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    imageVector = Icons.Outlined.Campaign,
                    contentDescription = "Аватар канала",
                    modifier = Modifier.size(46.dp),
                    tint = TalraviaAdaptiveColors.tertiaryText()
                )
            }

            // Drawn after the image or icon in the same centred Box, the spinner overlays the
            // avatar.
            if (isAvatarUpdating) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            }
        }

        Spacer(Modifier.width(14.dp))
        // weight(1f) gives this box all width left after the 84dp avatar and 14dp spacer.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(62.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(field)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // One line with an ellipsis keeps long names inside the fixed 62dp height.
            Text(
                text = chatName,
                color = TalraviaAdaptiveColors.primaryText(),
                fontSize = 21.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
