/*
 * Draws one lazy-list item: a padded, rounded card with channel actions for leaving, toggling mute
 * and, optionally, copying the public link. The class holds the state and callbacks it was built
 * with. When invoked as a composable, it lays the rows out in a column with dividers between them.
 * Each row is drawn by ChannelSettingsRowIOS, and each click goes straight to a stored callback,
 * so the caller owns every state change.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.text.isNullOrBlank

/**
 * Implements the composable item-content function type, so an instance can be passed wherever a
 * LazyItemScope content lambda is accepted.
 */
internal class ChannelChatSettingsScreenIOSItem(
    private val card: Color,
    private val isLeavingConversation: Boolean,
    private val onLeave: () -> Unit,
    private val divider: Color,
    private val muteLabel: String,
    private val onToggleChannelMuted: () -> Unit,
    private val resolvedPublicLink: String?,
    private val onCopyChannelLink: (() -> Unit)?,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(card),
        ) {
            // While a leave is in progress, the title switches to a progress label and the arrow
            // is hidden, but clicks still reach onLeave.
            ChannelSettingsRowIOS(
                icon = Icons.Outlined.Close,
                iconTint = Color(0xFFFF3B30),
                title = if (isLeavingConversation) "Выходим..." else "Покинуть канал",
                titleColor = Color(0xFFFF3B30),
                showArrow = !isLeavingConversation,
                onClick = onLeave,
            )
            HorizontalDivider(thickness = 1.dp, color = divider)
            ChannelSettingsRowIOS(
                icon = Icons.Outlined.NotificationsNone,
                iconTint = TalraviaAdaptiveColors.secondaryText(),
                title = muteLabel,
                onClick = onToggleChannelMuted,
            )
            // The copy-link row is shown only when there is a public link and a handler for it.
            val publicLink = resolvedPublicLink
            // Copying the property to a local lets the smart cast make subtitle a non-null String;
            // a link of only spaces also hides the row.
            if (!publicLink.isNullOrBlank() && onCopyChannelLink != null) {
                // The divider sits inside the condition, so no trailing divider is drawn when the
                // row is hidden.
                HorizontalDivider(thickness = 1.dp, color = divider)
                ChannelSettingsRowIOS(
                    icon = Icons.Outlined.Info,
                    iconTint = Color(0xFF1D9BF0),
                    title = "Скопировать ссылку",
                    titleColor = Color(0xFF1D9BF0),
                    subtitle = publicLink,
                    onClick = onCopyChannelLink,
                )
            }
        }
    }
}
