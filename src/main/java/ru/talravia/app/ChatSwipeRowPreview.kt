/*
 * Renders the visible part of a chat list row and carries a tapped row into its chat.
 * ChatSwipeRowPreview lays out the avatar, the text column and the time and badge column, and
 * wires a tap and a long press to handlers built from the same state holders. onChatRowClick
 * clears the shared swipe key and hands off to openChatDisplayRow. openChatDisplayRow zeroes that
 * chat's unread count in the caller's private and group lists, then calls the private or the group
 * callback according to the row's isPrivate flag. All lists and keys are MutableState holders
 * owned by the caller and written here directly.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The visible face of a chat list row: avatar, title, last-message subtitle, time and unread
 * count. A tap runs [onChatRowClick], a long press shows the row's preview. Colors come in as ARGB
 * longs.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChatSwipeRowPreview(
    item: ChatListDisplayRow,
    context: Context,
    userId: String,
    coroutineScope: CoroutineScope,
    chatsApi: BackendChatsApi,
    onOpenPrivateChat: (String, String) -> Unit,
    onOpenGroupChat: (String) -> Unit,
    openedSwipeRowKey: MutableState<String?>,
    previewChatRow: MutableState<ChatListDisplayRow?>,
    privateChats: MutableState<List<ChatListRowModel>>,
    groupChats: MutableState<List<ChatListRowModel>>,
    peerUsers: MutableState<Map<String, PublicUserSummary>>,
    divider: Long,
    field: Long,
    row: ChatListRowModel,
    muted: Long,
    isCallsMode: MutableState<Boolean>,
) {
    // Converted once and reused for the initial letter, the subtitle, the time and a muted chat's
    // unread badge.
    val mutedColor = Color(muted)
    // Built from the row and the shared state on every recomposition; the Column's tap calls it.
    val onClick = ChatRowClickLambda(item, openedSwipeRowKey, onOpenPrivateChat, coroutineScope, privateChats, groupChats, context, userId, peerUsers, chatsApi, onOpenGroupChat)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .combinedClickable(onClick = { onClick() }, onLongClick = SwipeCloseAndPreview(item, openedSwipeRowKey, previewChatRow)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(76.dp)
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 56dp circle filled with the field color, behind the avatar or its initial letter.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(Color(field)),
                contentAlignment = Alignment.Center,
            ) {
                // A null or blank avatar URL falls back to the title's first letter in upper case;
                // an empty title leaves the circle empty, because take(1) then returns an empty
                // string.
                if (!row.avatarUrl.isNullOrBlank()) {
                    AsyncImage(model = row.avatarUrl, contentDescription = null, modifier = Modifier.size(56.dp))
                } else {
                    Text(row.title.take(1).uppercase(), color = mutedColor, fontSize = 22.sp)
                }
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the text column whatever width the avatar and the time column leave,
            // so long titles and subtitles end in an ellipsis instead of pushing the time off the
            // row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    row.title,
                    color = TalraviaAdaptiveColors.primaryText(),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Taken from the display item rather than the chat row, so a call-history entry
                // shows its call text here instead of the chat's last message.
                Text(item.subtitle, color = mutedColor, fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A timestamp of 0 or less hides the time. Only the hour and minute are shown, in
                // the default locale and the device's time zone, with no date.
                if (item.timestampMs > 0L) {
                    Text(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(item.timestampMs)), color = mutedColor, fontSize = 14.sp)
                }
                // The badge is shown only for a positive count; a muted chat's badge takes the
                // muted gray instead of blue.
                if (item.unreadCount > 0) {
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(if (row.muted) mutedColor else Color(0xFF1E88E5))
                            .padding(horizontal = 7.dp, vertical = 2.dp),
                    ) {
                        Text(item.unreadCount.toString(), color = Color.White, fontSize = 13.sp)
                    }
                }
            }
        }
        // The 78dp inset equals 10dp row padding + 56dp avatar + 12dp spacer, so the divider
        // starts under the text column.
        HorizontalDivider(modifier = Modifier.padding(start = 78.dp), thickness = 1.dp, color = Color(divider))
    }
}

/** A row tap: closes any swiped-open row, then opens the row's chat. */
internal fun onChatRowClick(
    row: ChatListDisplayRow,
    openedSwipeRowKey: MutableState<String?>,
    onOpenPrivateChat: (String, String) -> Unit,
    coroutineScope: CoroutineScope,
    privateChats: MutableState<List<ChatListRowModel>>,
    groupChats: MutableState<List<ChatListRowModel>>,
    context: Context,
    userId: String,
    peerUsers: MutableState<Map<String, PublicUserSummary>>,
    chatsApi: BackendChatsApi,
    onOpenGroupChat: (String) -> Unit,
) {
    // Clearing the shared key before opening means no row stays recorded as swiped open once the
    // chat screen is shown.
    openedSwipeRowKey.value = null
    openChatDisplayRow(onOpenPrivateChat, coroutineScope, privateChats, groupChats, context, userId, peerUsers, chatsApi, onOpenGroupChat, row)
}

/**
 * Opens the chat of a list row: clears the row's unread count locally and opens the private chat
 * (with its peer) or the group chat.
 */
internal fun openChatDisplayRow(
    onOpenPrivateChat: (String, String) -> Unit,
    coroutineScope: CoroutineScope,
    privateChats: MutableState<List<ChatListRowModel>>,
    groupChats: MutableState<List<ChatListRowModel>>,
    context: Context,
    userId: String,
    peerUsers: MutableState<Map<String, PublicUserSummary>>,
    chatsApi: BackendChatsApi,
    onOpenGroupChat: (String) -> Unit,
    row: ChatListDisplayRow,
) {
    val chat = row.row
    // The row's chat may live in either list, so both are mapped; only the entry whose chatId
    // matches is copied with a zero count. Each map assigns a new list, which recomposes readers
    // even when nothing matched. The count changes only locally here.
    privateChats.value = privateChats.value.map { if (it.chatId == chat.chatId) it.copy(unreadCount = 0) else it }
    groupChats.value = groupChats.value.map { if (it.chatId == chat.chatId) it.copy(unreadCount = 0) else it }
    if (chat.isPrivate) {
        // The private chat id falls back to the generic chatId, and a missing peer id is passed as
        // an empty string.
        onOpenPrivateChat(chat.privateChatId ?: chat.chatId, chat.peerUserId.orEmpty())
    } else {
        // Groups and channels both go through the group callback, falling back to chatId when
        // groupChatId is null.
        onOpenGroupChat(chat.groupChatId ?: chat.chatId)
    }
}
