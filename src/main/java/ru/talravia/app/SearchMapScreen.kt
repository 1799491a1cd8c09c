package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.floor
import kotlin.math.pow
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendMapApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.MapStorySummary
import ru.talravia.core.network.PublicUserSummary

private val searchMapDateFormat = DateTimeFormatter.ofPattern("d MMM, HH:mm", Locale("ru"))

/** An ISO date-time as "5 мая, 18:30" in the device's zone; null when missing or unreadable. */
internal fun String?.formatDateLabel(): String? {
    val raw = this?.trim().orEmpty()
    if (raw.isEmpty()) return null
    val instant = runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
        ?: runCatching { Instant.parse(raw) }.getOrNull()
        ?: return null
    return searchMapDateFormat.format(instant.atZone(ZoneId.systemDefault()))
}

/** How long ago a live stream started, as "в эфире 5 мин"; "в эфире" without a start time. */
internal fun Long.formatRelativeLiveStart(nowMs: Long = System.currentTimeMillis()): String {
    if (this <= 0L) return "в эфире"
    val minutes = ((nowMs - this) / 60_000L).coerceAtLeast(0L)
    return if (minutes < 60) "в эфире $minutes мин" else "в эфире ${minutes / 60} ч"
}

/** Opens a story of the map. */
internal fun openMapStory(
    context: Context,
    onOpenStory: (String) -> Unit,
    stories: SnapshotStateList<MapStorySummary>,
    viewerUserId: String,
    storyId: String,
) {
    val id = storyId.trim()
    if (id.isNotEmpty()) onOpenStory(id)
}

/** Shows an event of the map in its details, closing the add menu and the list. */
internal fun openEventDetails(
    isAddMenuExpanded: MutableState<Boolean>,
    isListSheetVisible: MutableState<Boolean>,
    selectedEventItem: MutableState<SearchMapEventItem?>,
    selectedEventError: MutableState<String?>,
    eventItem: SearchMapEventItem,
) {
    isAddMenuExpanded.value = false
    isListSheetVisible.value = false
    selectedEventError.value = null
    selectedEventItem.value = eventItem
}

/**
 * Groups the items whose positions fall in one cell of a grid sized for [zoom] (a cell spans
 * 60 / 2^zoom degrees, so zooming in splits clusters). Groups keep the items' order; a group's
 * position is its items' mean position.
 */
internal fun clusterSearchMapItems(items: List<SearchMapDisplayItem>, zoom: Float): List<SearchMapClusterGroup> {
    val cell = 60.0 / 2.0.pow(zoom.coerceIn(0f, 21f).toDouble())
    return items.groupBy { floor(it.position.latitude / cell).toLong() to floor(it.position.longitude / cell).toLong() }
        .map { (key, grouped) ->
            SearchMapClusterGroup(
                id = "cluster_${key.first}_${key.second}",
                position = LatLng(grouped.map { it.position.latitude }.average(), grouped.map { it.position.longitude }.average()),
                items = grouped,
            )
        }
}

/** One segment of the events / stories / lives switch. */
@Composable
internal fun SearchMapSegmentButton(scope: RowScope, title: String, selected: Boolean, onClick: () -> Unit) {
    with(scope) {
        Box(
            modifier = Modifier.weight(1f).clip(RoundedCornerShape(14.dp))
                .background(if (selected) Color(0xFF0A84FF) else TalraviaAdaptiveColors.surfaceVariant())
                .clickable(onClick = onClick).padding(vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(title, color = if (selected) Color.White else TalraviaAdaptiveColors.primaryText(), fontWeight = FontWeight.SemiBold)
        }
    }
}

/** One item of the map's list sheet. */
@Composable
internal fun SearchMapSheetRow(item: SearchMapDisplayItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AsyncImage(model = item.imageUrl, contentDescription = null, modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(TalraviaAdaptiveColors.surfaceVariant()))
        Column(modifier = Modifier.weight(1f)) {
            Text(item.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            item.subtitle?.takeIf { it.isNotBlank() }?.let { Text(it, color = TalraviaAdaptiveColors.secondaryText(), fontSize = 14.sp, maxLines = 1) }
        }
    }
}

/**
 * The map of events, stories and lives: the segment switch, the map with a marker per cluster, the
 * list of the shown items (all, or a tapped cluster's), an event's details, and the add menu that
 * creates a post, story or live shown on the map.
 */
@Composable
fun SearchMapScreen(
    viewerUserId: String,
    apiBaseUrl: String,
    wsUrl: String,
    publicSiteUrl: String,
    debugToolsEnabled: Boolean,
    onBack: () -> Unit,
    onCreate: (String, Boolean) -> Unit,
    onOpenStory: (String) -> Unit,
    onOpenLive: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenTab: (String) -> Unit,
) {
    val context = LocalContext.current
    val endpoints = remember(apiBaseUrl, wsUrl, publicSiteUrl) { BackendEndpoints(apiBaseUrl, wsUrl, publicSiteUrl) }
    val mapApi = remember(endpoints) { BackendMapApi(endpoints, debugToolsEnabled) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, debugToolsEnabled) }
    val mode = remember { mutableStateOf(SearchMapContentMode.Events) }
    val isAddMenuExpanded = remember { mutableStateOf(false) }
    val isListSheetVisible = remember { mutableStateOf(false) }
    val sheetItems = remember { mutableStateOf<List<SearchMapDisplayItem>?>(null) }
    val selectedEventItem = remember { mutableStateOf<SearchMapEventItem?>(null) }
    val selectedEventError = remember { mutableStateOf<String?>(null) }
    val stories = remember { mutableStateListOf<MapStorySummary>() }
    val items = remember { mutableStateOf<List<SearchMapDisplayItem>>(emptyList()) }
    val screenState = remember { mutableStateOf("") }
    val cameraPositionState = remember { CameraPositionState(CameraPosition(LatLng(55.751244, 37.618423), 10f, 0f, 0f)) }

    LaunchedEffect(mode.value) {
        screenState.value = "Загрузка..."
        val loaded: Result<List<SearchMapDisplayItem>> = when (mode.value) {
            SearchMapContentMode.Events -> mapApi.getMapEvents().map { events ->
                val users = lookupUsers(userApi, events.map { it.organizerId }, viewerUserId)
                events.map { SearchMapEventItem(it, users[it.organizerId]) }
            }
            SearchMapContentMode.Stories -> mapApi.getMapStories(viewerUserId).map { list ->
                stories.clear()
                stories.addAll(list)
                val users = lookupUsers(userApi, list.map { it.authorId }, viewerUserId)
                list.map { SearchMapStoryItem(it, users[it.authorId]) }
            }
            SearchMapContentMode.Lives -> mapApi.getMapLiveStreams(null).map { list ->
                val users = lookupUsers(userApi, list.map { it.hostUserId }, viewerUserId)
                list.map { SearchMapLiveItem(it, users[it.hostUserId]) }
            }
        }
        items.value = loaded.getOrDefault(emptyList())
        screenState.value = when {
            loaded.isFailure -> "Не удалось загрузить карту"
            items.value.isEmpty() -> "Здесь пока ничего нет"
            else -> ""
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Назад") }
            Text("Карта", modifier = Modifier.weight(1f), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            IconButton(onClick = { sheetItems.value = null; isListSheetVisible.value = true }) {
                Icon(Icons.AutoMirrored.Outlined.List, contentDescription = "Список")
            }
            Box {
                IconButton(onClick = { isAddMenuExpanded.value = true }) { Icon(Icons.Outlined.Add, contentDescription = "Создать") }
                DropdownMenu(expanded = isAddMenuExpanded.value, onDismissRequest = { isAddMenuExpanded.value = false }) {
                    listOf("post" to "Публикация", "story" to "История", "live" to "Эфир").forEach { (createMode, label) ->
                        DropdownMenuItem(text = { Text(label) }, onClick = {
                            isAddMenuExpanded.value = false
                            onCreate(createMode, true)
                        })
                    }
                }
            }
        }
        SearchMapSegmentButtonsContent(mode, isAddMenuExpanded)()
        if (screenState.value.isNotEmpty()) {
            Text(screenState.value, modifier = Modifier.fillMaxWidth().padding(12.dp), color = TalraviaAdaptiveColors.secondaryText())
        }
        val clusters = clusterSearchMapItems(items.value, cameraPositionState.position.zoom)
        GoogleMap(modifier = Modifier.fillMaxWidth().weight(1f), cameraPositionState = cameraPositionState) {
            clusters.forEach { group ->
                Marker(
                    state = remember(group.id) { MarkerState(group.position) },
                    title = if (group.items.size == 1) group.items.first().title else "${group.items.size}",
                    onClick = {
                        sheetItems.value = group.items
                        isListSheetVisible.value = true
                        true
                    },
                )
            }
        }
    }
    if (isListSheetVisible.value) {
        val shown = sheetItems.value ?: items.value
        Dialog(onDismissRequest = { isListSheetVisible.value = false }) {
            Column(modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(TalraviaAdaptiveColors.surface()).padding(vertical = 8.dp)) {
                LazyColumn(modifier = Modifier.fillMaxWidth().height(420.dp)) {
                    itemsIndexed(shown, key = { _, item -> item.id }) { index, _ ->
                        SearchMapSheetItemContent(
                            shown, isListSheetVisible, context, viewerUserId, onOpenStory, isAddMenuExpanded, onOpenLive,
                            stories, selectedEventItem, selectedEventError,
                        )(this, index)
                    }
                }
            }
        }
    }
    selectedEventItem.value?.let { eventItem ->
        Dialog(onDismissRequest = { selectedEventItem.value = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(modifier = Modifier.fillMaxSize().background(TalraviaAdaptiveColors.surface())) {
                EventDetailsParityScreen(
                    viewerUserId, eventItem.event.id, apiBaseUrl, wsUrl, publicSiteUrl, debugToolsEnabled,
                    onBack = { selectedEventItem.value = null },
                    onOpenProfile = { username -> selectedEventItem.value = null; onOpenProfile(username) },
                )
            }
        }
    }
}

/** The users of [ids] by id; a failed lookup leaves them out. */
private suspend fun lookupUsers(userApi: BackendUserApi, ids: List<String>, viewerUserId: String): Map<String, PublicUserSummary> {
    val distinct = ids.filter { it.isNotBlank() }.distinct()
    if (distinct.isEmpty()) return emptyMap()
    return userApi.getUsersByIds(distinct, viewerUserId).getOrDefault(emptyList()).associateBy { it.id }
}
