/*
 * Renders one lazy-list item as a rounded card of membership rows: administrators, subscribers and
 * blacklist. canEditChannelInfo controls the layout. Editors see all three rows, each with its own
 * open callback, while other users see only the subscribers row, with a null onClick. Every count
 * is clamped to a minimum of zero before it is shown as text.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PeopleAlt
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Counts arrive as plain Ints from the caller; negative values are accepted and shown as 0 rather
 * than rejected.
 */
internal class ChannelChatSettingsMembersItem(
    private val card: Color,
    private val canEditChannelInfo: Boolean,
    private val channelAdministratorsCount: Int,
    private val onOpenChannelAdministrators: () -> Unit,
    private val divider: Color,
    private val channelSubscribersCount: Int,
    private val onOpenChannelSubscribers: () -> Unit,
    private val channelBlacklistCount: Int,
    private val onOpenChannelBlacklist: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Padding comes before clip and background, so the 20dp inset stays outside the rounded
        // card.
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(card),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The administrators row and its trailing divider are emitted together, so for users
            // who cannot edit the subscribers row opens the card with no divider above it.
            if (canEditChannelInfo) {
                ChannelSettingsRowIOS(
                    icon = Icons.Outlined.PersonOutline,
                    iconTint = Color(0xFF34C759),
                    title = "Администраторы",
                    value = channelAdministratorsCount.coerceAtLeast(0).toString(),
                    onClick = onOpenChannelAdministrators
                )
                HorizontalDivider(thickness = 1.dp, color = divider)
            }
            ChannelSettingsRowIOS(
                icon = Icons.Outlined.PeopleAlt,
                iconTint = Color(0xFF1D9BF0),
                title = "Подписчики",
                value = channelSubscribersCount.coerceAtLeast(0).toString(),
                onClick = onOpenChannelSubscribers.takeIf { canEditChannelInfo }
            )
            // The blacklist row carries its leading divider, so it appears as one unit only for
            // editors.
            if (canEditChannelInfo) {
                HorizontalDivider(thickness = 1.dp, color = divider)
                ChannelSettingsRowIOS(
                    icon = Icons.Outlined.Lock,
                    iconTint = Color(0xFFFF3B30),
                    title = "Черный список",
                    value = channelBlacklistCount.coerceAtLeast(0).toString(),
                    onClick = onOpenChannelBlacklist
                )
            }
        }
    }
}
