/*
 * Holds the notifications list, its load flags and error text in remembered state, and triggers
 * the reload object from an effect keyed on it, from the refresh button and from nothing else. A
 * second effect watches the rows that still have no sender and fills them in with one user lookup.
 * Rows pick their tap action by kind, and the delete button removes a row only after the server
 * confirms. The status text shows only while the list is empty. runNotificationsAction loads page
 * 0, keeps senders already known, then marks everything read.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.AppNotificationKind
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendNotificationsApi
import ru.talravia.core.network.BackendUserApi

/** Shows a short toast from the notifications screen. */
internal fun notificationsToast(context: Context, message: String) {
    // The message is shown for Toast.LENGTH_SHORT; the context is whichever one the caller passes.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * Reloads the first page of notifications for [userId] and then marks them all read. Does nothing
 * while a refresh or the initial load runs. Senders already known are kept for rows still listed.
 */
internal fun runNotificationsAction(
    scope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    isInitialLoading: MutableState<Boolean>,
    isLastPage: MutableState<Boolean>,
    errorText: MutableState<String?>,
    pageIndex: MutableState<Int>,
    userId: String,
    notificationsApi: BackendNotificationsApi,
    notifications: MutableState<List<ApiNotificationRow>>,
    unreadCount: MutableState<Int>,
) {
    // Only a running refresh turns the call away; the flag is set before launching, so a quick
    // second tap is ignored.
    if (isRefreshing.value) return
    isRefreshing.value = true
    // The old error is cleared first, so the screen shows no error while the new request runs.
    errorText.value = null
    scope.launch {
        // Known senders are carried over by sender id, so rows from the same sender show their
        // name at once. The new page replaces the list, and a failed or false read call leaves
        // unreadCount unchanged.
        notificationsApi.getNotifications(userId, 0).fold(
            onSuccess = { page ->
                val senders = notifications.value.associate { it.item.senderId to it.sender }
                notifications.value = page.notifications.map { ApiNotificationRow(it, senders[it.senderId]) }
                pageIndex.value = page.pageIndex
                isLastPage.value = page.isLastPageEmpty
                if (notificationsApi.readNotifications(userId).getOrDefault(false)) {
                    unreadCount.value = 0
                }
            },
            onFailure = { errorText.value = it.message ?: "Не удалось загрузить уведомления" },
        )
        // Both flags are cleared after success or failure alike, so the initial-loading state ends
        // after the first attempt even if it failed.
        isInitialLoading.value = false
        isRefreshing.value = false
    }
}

/** What a row says after the sender's name, by the notification's kind. */
private fun notificationKindText(kind: AppNotificationKind): String = when (kind) {
    AppNotificationKind.NewFollower -> "подписался(-ась) на вас"
    AppNotificationKind.NewEventParticipant -> "присоединился(-ась) к вашему событию"
    AppNotificationKind.Invitation -> "приглашает вас на событие"
    AppNotificationKind.NewPostLike -> "оценил(-а) вашу публикацию"
    AppNotificationKind.NewCommentLike -> "оценил(-а) ваш комментарий"
    AppNotificationKind.NewComment -> "прокомментировал(-а) вашу публикацию"
    // Kinds the app does not know fall back to a generic phrase.
    AppNotificationKind.Unknown -> "отправил(-а) уведомление"
}

/**
 * The notifications list of [userId]: loads and marks read on open, resolves the senders, opens a
 * post's comments or a profile from a row, deletes a row, and opens the follow requests.
 */
@Composable
fun NotificationsStubScreen(
    userId: String,
    apiBaseUrl: String,
    wsUrl: String,
    publicSiteUrl: String,
    debugToolsEnabled: Boolean,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenFollowRequests: () -> Unit,
    onOpenPostComments: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The endpoints and the two API clients are rebuilt only when one of the URLs changes; the
    // debug flag is not a key.
    val endpoints = remember(apiBaseUrl, wsUrl, publicSiteUrl) { BackendEndpoints(apiBaseUrl, wsUrl, publicSiteUrl) }
    val notificationsApi = remember(endpoints) { BackendNotificationsApi(endpoints, debugToolsEnabled) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, debugToolsEnabled) }
    val notifications = remember { mutableStateOf<List<ApiNotificationRow>>(emptyList()) }
    val isInitialLoading = remember { mutableStateOf(true) }
    val isRefreshing = remember { mutableStateOf(false) }
    val isLastPage = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf<String?>(null) }
    val pageIndex = remember { mutableStateOf(0) }
    val unreadCount = remember { mutableStateOf(0) }
    // The default empty-list message, which the effect below swaps for the error text when there
    // is one.
    val screenState = remember { mutableStateOf("Уведомлений пока нет") }
    val muted = TalraviaAdaptiveColors.secondaryText()
    // The reload action is rebuilt when the user or the API changes, and that new object restarts
    // the effect below.
    val reload = remember(userId, notificationsApi) {
        NotificationsAction(
            scope, isRefreshing, isInitialLoading, isLastPage, errorText, pageIndex, userId,
            notificationsApi, notifications, unreadCount,
        )
    }
    LaunchedEffect(reload) { reload() }
    // When the error clears, the message goes back to the default empty-list text.
    LaunchedEffect(errorText.value) { screenState.value = errorText.value ?: "Уведомлений пока нет" }
    // Looks up the senders not known yet, in one request.
    val missingSenderIds = notifications.value.filter { it.sender == null }.map { it.item.senderId }.distinct()
    // LaunchedEffect compares the id list by equality, so the lookup runs again only when the set
    // of missing senders changes.
    LaunchedEffect(missingSenderIds) {
        if (missingSenderIds.isEmpty()) return@LaunchedEffect
        // A failed lookup changes nothing, and ids the server does not return stay missing without
        // a retry until the list changes.
        userApi.getUsersByIds(missingSenderIds, userId).onSuccess { users ->
            val byId = users.associateBy { it.id }
            // Rows that already have a sender keep it, and rows added since the ids were taken are
            // kept as they are.
            notifications.value = notifications.value.map { row -> row.copy(sender = row.sender ?: byId[row.item.senderId]) }
        }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Назад") }
            Text("Уведомления", modifier = Modifier.weight(1f), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            IconButton(onClick = onOpenFollowRequests) { Icon(Icons.Outlined.PersonAdd, contentDescription = "Заявки") }
            // The refresh button calls the same remembered action that runs on open.
            IconButton(onClick = reload) { Icon(Icons.Outlined.Refresh, contentDescription = "Обновить") }
        }
        // Remembered with no keys; it gets the state holders themselves, so it still reads their
        // current values.
        val statusText = remember { NotificationsStatusText(muted, isInitialLoading, isRefreshing, screenState) }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // The status row appears only while there are no rows, which covers loading, the error
            // and an empty result.
            if (notifications.value.isEmpty()) {
                item { statusText(this) }
            }
            // Rows are keyed by notification id, so deleting one moves no other row's state.
            items(notifications.value, key = { it.item.id }) { row ->
                val item = row.item
                // Likes and comments open the post; every other kind, Unknown included, opens the
                // sender's profile.
                val onClick = when (item.kind) {
                    AppNotificationKind.NewPostLike, AppNotificationKind.NewCommentLike, AppNotificationKind.NewComment ->
                        NotificationsOpenPostAction(item, onOpenPostComments, row.sender, onOpenProfile, context)
                    else -> NotificationsOpenProfileAction(row.sender, onOpenProfile, context)
                }
                Row(
                    modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    AsyncImage(
                        model = row.sender?.avatarUrl,
                        contentDescription = null,
                        modifier = Modifier.size(44.dp).clip(CircleShape),
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        // An ellipsis stands in for the name until the sender lookup fills it in.
                        Text(row.sender?.username ?: "…", fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                        Text(notificationKindText(item.kind), color = muted, fontSize = 14.sp)
                        // Extra text shows only when it is present and not blank.
                        item.text?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 14.sp) }
                    }
                    IconButton(onClick = {
                        scope.launch {
                            // A failed or false delete leaves the row in place and shows a toast.
                            if (notificationsApi.deleteNotification(userId, item.id).getOrDefault(false)) {
                                notifications.value = notifications.value.filterNot { it.item.id == item.id }
                            } else {
                                notificationsToast(context, "Не удалось удалить уведомление")
                            }
                        }
                    }) { Icon(Icons.Outlined.Delete, contentDescription = "Удалить") }
                }
                // Each row, the last one included, is followed by a divider.
                HorizontalDivider(color = TalraviaAdaptiveColors.softDivider())
            }
        }
    }
}
