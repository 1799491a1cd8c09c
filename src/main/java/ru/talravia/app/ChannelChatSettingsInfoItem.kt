/*
 * Renders one lazy-list item as a rounded card of channel setting rows: description, channel type,
 * comments and a report action. The class holds no state. The caller passes the current text, the
 * busy flags and the callbacks to the constructor, then calls the instance with an item scope.
 * canEditChannelInfo decides which rows appear and which get click handlers. Editors get the type
 * row and clickable description and comments rows, while other users get a report row when a
 * report callback is supplied. Each busy flag sets enabled to false only on its own row.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Every value here is a snapshot from the caller, and all fields are vals, so the card shows a
 * changed value only when the caller builds a new instance.
 */
internal class ChannelChatSettingsInfoItem(
    private val card: Color,
    private val resolvedDescription: String,
    private val isUpdatingChannelDescription: Boolean,
    private val canEditChannelInfo: Boolean,
    private val onEditChannelDescription: () -> Unit,
    private val divider: Color,
    private val channelTypeSubtitle: String,
    private val channelTypeLabel: String,
    private val isUpdatingChannelType: Boolean,
    private val onEditChannelType: () -> Unit,
    private val commentsLabel: String,
    private val isUpdatingChannelComments: Boolean,
    private val onToggleChannelComments: ((Boolean) -> Unit)?,
    private val channelCommentsEnabled: Boolean,
    private val onReportChannel: (() -> Unit)?,
    private val isSubmittingChannelReport: Boolean,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope){
        // Padding comes before clip and background, so the 20dp horizontal inset stays outside the
        // rounded fill instead of shrinking the card's content.
        Column(
                                    modifier = Modifier
                                        .padding(horizontal = 20.dp)
                                        .clip(RoundedCornerShape(26.dp))
                                        .background(card),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    ChannelSettingsRowIOS(
                                        icon = Icons.Outlined.Description,
                                        iconTint = Color(0xFFFF8A00),
                                        title = "Описание",
                                        subtitle = resolvedDescription,
                                        enabled = !isUpdatingChannelDescription,
                                        onClick = onEditChannelDescription.takeIf { canEditChannelInfo }
                                    )
                                    // The type row and its leading divider are emitted together,
                                    // so users who cannot edit see no stray divider between
                                    // description and comments.
                                    if (canEditChannelInfo) {
                                        HorizontalDivider(thickness = 1.dp, color = divider)
                                        ChannelSettingsRowIOS(
                                            icon = Icons.Outlined.Campaign,
                                            iconTint = Color(0xFF1D9BF0),
                                            title = "Тип канала",
                                            subtitle = channelTypeSubtitle,
                                            value = channelTypeLabel,
                                            enabled = !isUpdatingChannelType,
                                            onClick = onEditChannelType
                                        )
                                    }
                                    // This divider is unconditional because the comments row
                                    // always follows either the description row or the type row.
                                    HorizontalDivider(thickness = 1.dp, color = divider)
                                    ChannelSettingsRowIOS(
                                        icon = Icons.Outlined.ChatBubbleOutline,
                                        iconTint = Color(0xFF11B8C3),
                                        title = "Комментарии",
                                        value = commentsLabel,
                                        enabled = !isUpdatingChannelComments,
                                        onClick = (onToggleChannelComments?.takeIf { canEditChannelInfo })?.let { toggle ->
                                            remember(toggle, channelCommentsEnabled) {
                                                { toggle(!channelCommentsEnabled) }
                                            }
                                        }
                                    )
                                    // Only users who cannot edit see the report row, and only when
                                    // a callback exists; editors never get it, even if
                                    // onReportChannel is non-null.
                                    if (!canEditChannelInfo && onReportChannel != null) {
                                        HorizontalDivider(thickness = 1.dp, color = divider)
                                        ChannelSettingsRowIOS(
                                            icon = Icons.Outlined.Campaign,
                                            iconTint = Color(0xFFFF3B30),
                                            title = if (isSubmittingChannelReport) "Жалоба отправляется..." else "Пожаловаться на канал",
                                            titleColor = Color(0xFFFF3B30),
                                            enabled = !isSubmittingChannelReport,
                                            onClick = onReportChannel
                                        )
                                    }
                                }
    }
}
