/*
 * Builds an event's detail screen, along with the small rows and loaders it shares with the map
 * search. EventDetailsParityScreen creates its backend clients from the URLs and keeps all screen
 * state in remembered MutableStates. Three effects fill that state: the first loads the event with
 * the viewer's joined and saved flags, the second reloads participants whenever the joined flag
 * flips, and the third loads share targets each time the share sheet opens. Taps launch suspend
 * helpers on the screen's coroutine scope and pass those states to them. loadEventShareTargets
 * turns the viewer's private and group chats into SearchMapShareTarget rows, which the share sheet
 * keys and selects by their key strings.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.EventDetails
import ru.talravia.core.network.PublicUserSummary

/** A rounded info row of the event details: an [icon] and a [text] on [background]. */
@Composable
internal fun SearchMapEventInfoRow(background: Color, icon: String, text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(16.dp)).background(background).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(icon, fontSize = 20.sp)
        Text(text, color = Color.Black, fontSize = 16.sp)
    }
}

/** The participants row: the count and the first participants' avatars. */
@Composable
internal fun SearchMapEventParticipantsRow(background: Color, participants: List<PublicUserSummary>, participantsCount: Int) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(16.dp)).background(background).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("👥", fontSize = 20.sp)
        // The weight lets the label take the free width, so the avatars sit at the row's end.
        Text("Участники: $participantsCount", color = Color.Black, fontSize = 16.sp, modifier = Modifier.weight(1f))
        // At most five avatars are shown whatever the count says. With eight participants the
        // label reads 8 and five avatars follow.
        participants.take(5).forEach { user ->
            AsyncImage(model = user.avatarUrl, contentDescription = user.username, modifier = Modifier.size(28.dp).clip(CircleShape).background(Color.White))
        }
    }
}

/** Opens the organizer of [details] (of [state] when not given) through its profile lookup. */
internal fun organizerProfileClick(
    onOpenProfile: (String) -> Unit,
    details: EventDetails?,
    context: Context,
    scope: CoroutineScope,
    state: MutableState<EventDetails?>,
    userApi: BackendUserApi,
    viewerId: String,
) {
    // An explicit details wins over the state's value. A null event, a null organizer, or an id
    // that is blank after trimming opens nothing.
    val organizerId = (details ?: state.value)?.organizerId?.trim().orEmpty()
    if (organizerId.isEmpty()) return
    // The lookup is a suspend call, so it runs on the caller's scope instead of in the click
    // itself.
    scope.launch { openOrganizerProfile(userApi, organizerId, viewerId, onOpenProfile, context) }
}

/** One chat of the event's share sheet, checked when selected. */
@Composable
internal fun SearchMapShareTargetRow(target: SearchMapShareTarget, selected: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AsyncImage(model = target.avatarUrl, contentDescription = null, modifier = Modifier.size(40.dp).clip(CircleShape).background(TalraviaAdaptiveColors.surfaceVariant()))
        Text(target.title, modifier = Modifier.weight(1f), fontSize = 16.sp)
        TalraviaUserBadgeIcon(isVerified = target.isVerified, isAdmin = target.isAdmin, size = 16.dp)
        // The checkbox and the whole row both call onToggle, so either flips the same selection.
        Checkbox(checked = selected, onCheckedChange = { onToggle() })
    }
}

/** The viewer's chats an event can be shared to: private chats by the peer's name, then groups. */
internal suspend fun loadEventShareTargets(chatsApi: BackendChatsApi, userApi: BackendUserApi, viewerUserId: String): List<SearchMapShareTarget> {
    // A failed request yields an empty list, not an error, and archived chats are dropped before
    // any user lookup.
    val privateChats = chatsApi.getPrivateChats(viewerUserId).getOrDefault(emptyList()).filterNot { it.archived }
    // Peers are fetched in one call for the distinct peer ids and indexed by id. If the result
    // holds the same id twice, the later entry wins.
    val peers = userApi.getUsersByIds(privateChats.map { it.peerUserId }.distinct(), viewerUserId).getOrDefault(emptyList()).associateBy { it.id }
    // A chat whose peer was not returned by the lookup is left out rather than shown without a
    // name.
    val privateTargets = privateChats.mapNotNull { chat ->
        val peer = peers[chat.peerUserId] ?: return@mapNotNull null
        // The prefix keeps keys unique across both kinds: a private and a group chat that share
        // the id 42 become "private:42" and "group:42". The sheet uses these keys for list items
        // and the selection set.
        SearchMapShareTarget(
            key = "private:${chat.chatId}", title = peer.username, avatarUrl = peer.avatarUrl,
            type = SearchMapShareTargetType.PrivateChat, chatId = chat.chatId, peerUserId = peer.id,
            isVerified = peer.isVerified, isAdmin = peer.isAdmin,
        )
    }
    // Groups that are archived or blocked are skipped. A failed group request just leaves only
    // private targets.
    val groupTargets = chatsApi.getGroupChats(viewerUserId).getOrDefault(emptyList()).filterNot { it.archived || it.isBlocked }.map { chat ->
        SearchMapShareTarget(
            key = "group:${chat.chatId}", title = chat.name, avatarUrl = chat.avatarUrl,
            type = SearchMapShareTargetType.GroupChat, chatId = chat.chatId, groupUserIds = chat.userIds,
        )
    }
    // Private chats come first, in the order returned, then groups.
    return privateTargets + groupTargets
}

/**
 * An event's details: image, name, description, location, participants and organizer, with join
 * or leave, save or unsave, share to chats and the external link.
 */
@Composable
fun EventDetailsParityScreen(
    viewerUserId: String,
    eventId: String,
    apiBaseUrl: String,
    wsUrl: String,
    publicSiteUrl: String,
    debugToolsEnabled: Boolean,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each client is keyed on the endpoints, so it is rebuilt only when one of the three URLs
    // changes.
    val endpoints = remember(apiBaseUrl, wsUrl, publicSiteUrl) { BackendEndpoints(apiBaseUrl, wsUrl, publicSiteUrl) }
    val eventsApi = remember(endpoints) { BackendEventsApi(endpoints, debugToolsEnabled) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, debugToolsEnabled) }
    val chatsApi = remember(endpoints) { BackendChatsApi(endpoints, debugToolsEnabled) }
    // All requests and the effect keys use the trimmed ids, so " 17 " and "17" load the same
    // event.
    val normalizedEventId = eventId.trim()
    val normalizedViewerId = viewerUserId.trim()
    val detail = remember { mutableStateOf<EventDetails?>(null) }
    val participants = remember { mutableStateOf<List<PublicUserSummary>>(emptyList()) }
    // This text is shown only while no event is loaded. It starts as the loading message and
    // becomes the unavailable message if loading fails.
    val screenState = remember { mutableStateOf("Загрузка...") }
    val joined = remember { mutableStateOf(false) }
    val saved = remember { mutableStateOf(false) }
    val isJoinActionLoading = remember { mutableStateOf(false) }
    val isSaveActionLoading = remember { mutableStateOf(false) }
    val isEventShareSheetVisible = remember { mutableStateOf(false) }
    val isEventShareSending = remember { mutableStateOf(false) }
    val isEventActionsVisible = remember { mutableStateOf(false) }
    val eventShareTargets = remember { mutableStateOf<List<SearchMapShareTarget>>(emptyList()) }
    val selectedEventShareKeys = remember { mutableStateOf<Set<String>>(emptySet()) }

    // Keyed on both ids: a change cancels the running load and starts over.
    LaunchedEffect(normalizedEventId, normalizedViewerId) {
        // A failed request turns into null, which ends the load with the unavailable message.
        val loaded = eventsApi.getEvent(normalizedEventId).getOrNull()
        if (loaded == null) {
            screenState.value = "Событие недоступно"
            return@LaunchedEffect
        }
        // If the state request fails, joined and saved keep their current values, false on first
        // load.
        eventsApi.getEventStates(normalizedViewerId, listOf(normalizedEventId)).onSuccess { states ->
            joined.value = normalizedEventId in states.joinedIds
            saved.value = normalizedEventId in states.savedIds
        }
        // The event and its buttons show once the viewer's state is known, so no tap meets a stale state.
        detail.value = loaded
        // An empty or failed id list leaves participants as they are, with no user lookup.
        val ids = eventsApi.getParticipantIds(normalizedEventId).getOrDefault(emptyList())
        if (ids.isNotEmpty()) {
            participants.value = userApi.getUsersByIds(ids, normalizedViewerId).getOrDefault(emptyList())
        }
    }
    // Runs on first composition and on every joined flip. The null check skips it until the event
    // is loaded, so a join or leave refreshes the avatars.
    LaunchedEffect(joined.value) {
        if (detail.value == null) return@LaunchedEffect
        val ids = eventsApi.getParticipantIds(normalizedEventId).getOrDefault(emptyList())
        // Unlike the first load, an empty id list here clears the avatars.
        participants.value = if (ids.isEmpty()) emptyList() else userApi.getUsersByIds(ids, normalizedViewerId).getOrDefault(emptyList())
    }
    // Targets load each time the sheet opens. Closing it keeps the last list until the next open
    // replaces it.
    LaunchedEffect(isEventShareSheetVisible.value) {
        if (isEventShareSheetVisible.value) {
            eventShareTargets.value = loadEventShareTargets(chatsApi, userApi, normalizedViewerId)
        }
    }

    val event = detail.value
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Назад") }
            Text(event?.name ?: "Событие", modifier = Modifier.weight(1f), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            // Save, share and more appear only once the event is loaded.
            if (event != null) {
                // The button is disabled while isSaveActionLoading is true. saveOrUnsaveEvent
                // receives that state together with saved.
                IconButton(onClick = { scope.launch { saveOrUnsaveEvent(eventsApi, normalizedEventId, normalizedViewerId, isSaveActionLoading, saved, context) } }, enabled = !isSaveActionLoading.value) {
                    Icon(if (saved.value) Icons.Outlined.Bookmark else Icons.Outlined.BookmarkBorder, contentDescription = if (saved.value) "Убрать из сохранённых" else "Сохранить")
                }
                IconButton(onClick = { isEventShareSheetVisible.value = true }) { Icon(Icons.Outlined.Share, contentDescription = "Поделиться") }
                IconButton(onClick = { isEventActionsVisible.value = true }) { Icon(Icons.Outlined.MoreHoriz, contentDescription = "Действия") }
            }
        }
        // Before loading ends, or after it fails, only the status text shows under the top bar.
        // The return skips the list and the join button.
        if (event == null) {
            Text(screenState.value, modifier = Modifier.fillMaxWidth().padding(24.dp), color = TalraviaAdaptiveColors.secondaryText())
            return@Column
        }
        // The organizer id is compared with the trimmed viewer id. An owner gets no join button.
        val isOwner = event.organizerId == normalizedViewerId
        LazyColumn(modifier = Modifier.weight(1f)) {
            // The image item is added only for a non-blank URL. At 1.6 aspect ratio, a 360 dp wide
            // screen gives a 225 dp tall image.
            val imageUrl = event.mainImageUrl?.trim().orEmpty()
            if (imageUrl.isNotEmpty()) {
                item { AsyncImage(model = imageUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().aspectRatio(1.6f)) }
            }
            if (event.description.isNotBlank()) {
                item { SearchMapEventDescriptionContent(event.description)(this) }
            }
            event.location?.let { location ->
                val label = location.name?.trim().orEmpty().ifEmpty { "%.5f, %.5f".format(location.latitude, location.longitude) }
                item { SearchMapEventLocationContent(label)(this) }
            }
            // The count comes from the event and the avatars from the loaded list, so the two can
            // differ.
            item { SearchMapEventParticipantsContent(participants.value, event.participantsCount)(this) }
            item {
                // The handler is remembered per event object and rebuilt when a new event is
                // loaded.
                val onOrganizer = remember(event) { OrganizerProfileClickLambda(onOpenProfile, event, context, scope, detail, userApi, normalizedViewerId) }
                Box(modifier = Modifier.clickable(onClick = onOrganizer)) { SearchMapEventInfoRow(Color(0xFFD6E4FF), "👤", "Организатор") }
            }
        }
        if (!isOwner) {
            Button(
                onClick = { scope.launch { joinOrLeaveEvent(eventsApi, normalizedEventId, normalizedViewerId, isJoinActionLoading, joined, context, detail) } },
                enabled = !isJoinActionLoading.value,
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = if (joined.value) Color(0xFF8E8E93) else Color(0xFF0A84FF)),
            ) {
                SearchMapJoinButtonLabelContent(isJoinActionLoading.value, if (joined.value) "Выйти" else "Присоединиться")(this)
            }
        }
    }
    // Overlays are composed after the Column, so they draw above the screen.
    if (isEventActionsVisible.value) {
        SearchOverlay(onDismissRequest = { isEventActionsVisible.value = false }) {
            Column(modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(TalraviaAdaptiveColors.surface()).padding(top = 12.dp)) {
                SearchMapActionsSheetContent(detail.value, context, isEventActionsVisible)
            }
        }
    }
    if (isEventShareSheetVisible.value) {
        SearchOverlay(onDismissRequest = { isEventShareSheetVisible.value = false }) {
            Column(modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(TalraviaAdaptiveColors.surface()).padding(vertical = 12.dp)) {
                Text("Поделиться событием", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), fontWeight = FontWeight.SemiBold, fontSize = 18.sp)
                LazyColumn(modifier = Modifier.fillMaxWidth().height(320.dp)) {
                    // Items are keyed by the target key, which keeps selection rows stable when
                    // the list reloads.
                    items(eventShareTargets.value.size, key = { eventShareTargets.value[it].key }) { index ->
                        ShareTargetItem(index, eventShareTargets.value, selectedEventShareKeys)
                    }
                }
                Button(
                    onClick = {
                        scope.launch {
                            // Sending receives the targets, the selection and the sheet's
                            // visibility state.
                            sendEventShare(context, isEventShareSending, eventShareTargets, selectedEventShareKeys, chatsApi, normalizedViewerId, normalizedEventId, isEventShareSheetVisible)
                        }
                    },
                    enabled = selectedEventShareKeys.value.isNotEmpty() && !isEventShareSending.value,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                ) { Text(if (isEventShareSending.value) "..." else "Отправить") }
            }
        }
    }
}
