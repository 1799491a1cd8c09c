/*
 * Draws the content map. A segment switch picks events, stories or lives, and a load effect
 * fetches that kind and pairs each item with its author, looked up in one batch. Items are grouped
 * into grid cells sized by the camera's zoom, with one marker per cell. A marker tap puts its
 * cell's items into sheetItems for the list sheet, while the list button clears it so the sheet
 * shows everything. A collector on camera movement saves the position and supplies the bounds and
 * the title, and in Lives mode each new bounds reloads. The list, add menu, display options, event
 * creation and event details are each shown from their own flag.
 */
package ru.talravia.app

import android.content.Context
import android.location.Geocoder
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
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.MyLocation
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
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
import coil.compose.AsyncImage
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapType
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.floor
import kotlin.math.pow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.MapLatLngBoundsPayload
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendMapApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.MapStorySummary
import ru.talravia.core.network.PublicUserSummary

/**
 * Day without padding and the abbreviated month, always in Russian whatever the device locale.
 */
private val searchMapDateFormat = DateTimeFormatter.ofPattern("d MMM, HH:mm", Locale("ru"))

/** An ISO date-time as "5 мая, 18:30" in the device's zone; null when missing or unreadable. */
internal fun String?.formatDateLabel(): String? {
    // Null and whitespace-only input both end up empty and give null.
    val raw = this?.trim().orEmpty()
    if (raw.isEmpty()) return null
    // Text with an offset such as +03:00 or Z goes through OffsetDateTime; Instant.parse is tried
    // only when that fails. Either way the time is shown in the device's zone, not in the offset
    // it was written with.
    val instant = runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
        ?: runCatching { Instant.parse(raw) }.getOrNull()
        ?: return null
    return searchMapDateFormat.format(instant.atZone(ZoneId.systemDefault()))
}

/** How long ago a live stream started, as "в эфире 5 мин"; "в эфире" without a start time. */
internal fun Long.formatRelativeLiveStart(nowMs: Long = System.currentTimeMillis()): String {
    // Zero or a negative value means there is no start time.
    if (this <= 0L) return "в эфире"
    // A start later than now is clamped to 0, giving "в эфире 0 мин".
    val minutes = ((nowMs - this) / 60_000L).coerceAtLeast(0L)
    // Hours are whole: a start 90 minutes ago gives 90 / 60 = 1, so "в эфире 1 ч". Up to 59
    // minutes the count stays in minutes.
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
    // Only the trimmed id is passed on; a blank id opens nothing.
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
    // Both overlays are closed and any previous error is cleared before the selection is set, so
    // the details open alone and without a stale message.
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
    // Zoom is clamped to 0..21. At zoom 10 the cell is 60 / 1024 ≈ 0.0586°, so latitude 55.75
    // lands in row floor(951.47) = 951. Each zoom level in halves the cell and can split a group
    // in two.
    val cell = 60.0 / 2.0.pow(zoom.coerceIn(0f, 21f).toDouble())
    // floor is used, not truncation, so −0.01 goes to cell −1 and does not share cell 0 with
    // +0.01. groupBy keeps the first-seen order of the cells and of the items within each cell,
    // and the cell's row and column form the cluster id.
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
    // The weight needs the caller's RowScope, which is why the scope is passed in and entered
    // here.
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

/** One map type of the display options' segmented picker. */
@Composable
internal fun RowScope.SearchMapTypeButton(label: String, selected: Boolean, onClick: () -> Unit) {
    // Marked selectable rather than clickable, so each segment carries its selected state for
    // accessibility.
    Box(
        modifier = Modifier.weight(1f).clip(RoundedCornerShape(14.dp))
            .background(if (selected) Color.White else Color.Transparent)
            .selectable(selected = selected, onClick = onClick).padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = Color(0xFF1C2733), fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
    }
}

/** A switch row of the display options. */
@Composable
internal fun SearchMapToggleRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The whole row is the toggle target. The Switch below gets a null callback, so it only shows
    // the state and takes no taps of its own.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onCheckedChange).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, modifier = Modifier.weight(1f), fontSize = 16.sp)
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** A row of an actions sheet. */
@Composable
internal fun SearchMapSheetRowAction(label: String, onClick: () -> Unit) {
    Text(label, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp), fontSize = 17.sp)
}

/** Hides the map's points of interest. */
private const val SEARCH_MAP_NO_POI_STYLE = "[{\"featureType\":\"poi\",\"stylers\":[{\"visibility\":\"off\"}]}]"

/** The map's properties for the chosen display. */
internal fun SearchMapDisplaySettings.toMapProperties(): MapProperties = MapProperties(
    isTrafficEnabled = showsTraffic,
    mapStyleOptions = if (showsPoi) null else MapStyleOptions(SEARCH_MAP_NO_POI_STYLE),
    mapType = when (baseStyle) {
        // Each base style maps to one map type. Traffic is set on its own, and points of interest
        // are hidden through the style JSON only when showsPoi is false.
        SearchMapBaseStyle.Standard -> MapType.NORMAL
        SearchMapBaseStyle.Satellite -> MapType.SATELLITE
        SearchMapBaseStyle.Hybrid -> MapType.HYBRID
    },
)

/** One item of the map's list sheet. */
@Composable
internal fun SearchMapSheetRow(item: SearchMapDisplayItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The background keeps the 48 dp square visible while nothing has been drawn into it.
        AsyncImage(model = item.imageUrl, contentDescription = null, modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(TalraviaAdaptiveColors.surfaceVariant()))
        Column(modifier = Modifier.weight(1f)) {
            Text(item.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A null or blank subtitle adds no second line.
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
    // The API clients below are rebuilt only when one of these URLs changes.
    val endpoints = remember(apiBaseUrl, wsUrl, publicSiteUrl) { BackendEndpoints(apiBaseUrl, wsUrl, publicSiteUrl) }
    val mapApi = remember(endpoints) { BackendMapApi(endpoints, debugToolsEnabled) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, debugToolsEnabled) }
    val mode = remember { mutableStateOf(SearchMapContentMode.Events) }
    val isAddMenuExpanded = remember { mutableStateOf(false) }
    val isListSheetVisible = remember { mutableStateOf(false) }
    // null means the list sheet shows all loaded items; a marker tap fills it with that cluster's
    // items.
    val sheetItems = remember { mutableStateOf<List<SearchMapDisplayItem>?>(null) }
    val selectedEventItem = remember { mutableStateOf<SearchMapEventItem?>(null) }
    val selectedEventError = remember { mutableStateOf<String?>(null) }
    // The raw story summaries, refilled on each successful stories load and handed to the sheet
    // rows.
    val stories = remember { mutableStateListOf<MapStorySummary>() }
    val items = remember { mutableStateOf<List<SearchMapDisplayItem>>(emptyList()) }
    val screenState = remember { mutableStateOf("") }
    val eventsApi = remember(endpoints) { BackendEventsApi(endpoints, debugToolsEnabled) }
    val chatsApi = remember(endpoints) { BackendChatsApi(endpoints, debugToolsEnabled) }
    val scope = rememberCoroutineScope()
    // The camera starts where it was left (saved by CameraIdleCollector), else over Moscow.
    val prefs = remember { context.getSharedPreferences("search_map", Context.MODE_PRIVATE) }
    // The saved zoom is read with a default of 10, and is used even when no position was saved.
    val cameraPositionState = remember {
        val saved = if (prefs.contains("camera_lat")) LatLng(prefs.getFloat("camera_lat", 0f).toDouble(), prefs.getFloat("camera_lng", 0f).toDouble()) else null
        CameraPositionState(CameraPosition(saved ?: LatLng(55.751244, 37.618423), prefs.getFloat("camera_zoom", 10f), 0f, 0f))
    }
    val geocoder = remember { Geocoder(context) }
    // Set by the camera collector. It is read as a load key only in Lives mode.
    val liveBounds = remember { mutableStateOf<MapLatLngBoundsPayload?>(null) }
    val mapTitle = remember { mutableStateOf<String?>(null) }
    // The applied display. The three draft states below hold the options sheet's choices until
    // they are applied.
    val displaySettings = remember { mutableStateOf(SearchMapDisplaySettings(SearchMapBaseStyle.Standard, showsTraffic = false, showsPoi = true)) }
    val isOptionsVisible = remember { mutableStateOf(false) }
    val draftStyle = remember { mutableStateOf(SearchMapBaseStyle.Standard) }
    val draftTraffic = remember { mutableStateOf(false) }
    val draftPoi = remember { mutableStateOf(true) }
    val isEventCreateVisible = remember { mutableStateOf(false) }
    // Bumped after an event is created, which re-runs the load even when the mode is already
    // Events.
    val reloadKey = remember { mutableStateOf(0) }
    // Any single grant is enough to centre the camera.
    val locationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) scope.launch(block = CenterOnMyLocationBlock(context, cameraPositionState))
    }

    // A camera that stops (here: lands) is saved, with the visible bounds and the area's title.
    LaunchedEffect(cameraPositionState) {
        // The flow emits on each observed change of the pair, so it fires on camera steps during a
        // move. The map step then keeps only the moving flag, so the collector can receive the
        // same flag value several times in a row.
        snapshotFlow { cameraPositionState.isMoving to cameraPositionState.position }.map { it.first }
            .collect(CameraIdleCollector(prefs, cameraPositionState, geocoder, liveBounds, mapTitle))
    }
    // The third key is null outside Lives mode, so a camera stop re-runs the load only for lives,
    // whose request takes the visible bounds.
    LaunchedEffect(mode.value, reloadKey.value, if (mode.value == SearchMapContentMode.Lives) liveBounds.value else null) {
        screenState.value = "Загрузка..."
        val loaded: Result<List<SearchMapDisplayItem>> = when (mode.value) {
            // In each branch, users are looked up only after the content call succeeds; a failed
            // content call skips the lookup and keeps the failure.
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
            SearchMapContentMode.Lives -> mapApi.getMapLiveStreams(liveBounds.value).map { list ->
                val users = lookupUsers(userApi, list.map { it.hostUserId }, viewerUserId)
                list.map { SearchMapLiveItem(it, users[it.hostUserId]) }
            }
        }
        // A failure leaves an empty map with the error text, rather than the previous mode's
        // items.
        items.value = loaded.getOrDefault(emptyList())
        // Failure is checked before emptiness, so a failed load never shows the "nothing here"
        // text.
        screenState.value = when {
            loaded.isFailure -> "Не удалось загрузить карту"
            items.value.isEmpty() -> "Здесь пока ничего нет"
            else -> ""
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Назад") }
            // Falls back to "Карта" until the collector has set a title, or when none was found.
            Text(mapTitle.value ?: "Карта", modifier = Modifier.weight(1f), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            IconButton(onClick = {
                if (hasSearchMapLocationPermission(context)) {
                    scope.launch(block = CenterOnMyLocationBlock(context, cameraPositionState))
                } else {
                    locationPermission.launch(searchMapLocationPermissions)
                }
            }) { Icon(Icons.Outlined.MyLocation, contentDescription = "Моё местоположение") }
            // The drafts are reset from the applied settings at every opening, so choices from a
            // dismissed sheet are not carried over.
            IconButton(onClick = {
                draftStyle.value = displaySettings.value.baseStyle
                draftTraffic.value = displaySettings.value.showsTraffic
                draftPoi.value = displaySettings.value.showsPoi
                isOptionsVisible.value = true
            }) { Icon(Icons.Outlined.Layers, contentDescription = "Вид карты") }
            // Clearing sheetItems first makes the sheet show all items rather than the last tapped
            // cluster.
            IconButton(onClick = { sheetItems.value = null; isListSheetVisible.value = true }) {
                Icon(Icons.AutoMirrored.Outlined.List, contentDescription = "Список")
            }
            IconButton(onClick = { isAddMenuExpanded.value = true }) { Icon(Icons.Outlined.Add, contentDescription = "Создать") }
        }
        SearchMapSegmentButtonsContent(mode, isAddMenuExpanded)()
        if (screenState.value.isNotEmpty()) {
            Text(screenState.value, modifier = Modifier.fillMaxWidth().padding(12.dp), color = TalraviaAdaptiveColors.secondaryText())
        }
        // Recomputed on each composition from the camera's current zoom, so clusters regroup as
        // the zoom changes.
        val clusters = clusterSearchMapItems(items.value, cameraPositionState.position.zoom)
        GoogleMap(modifier = Modifier.fillMaxWidth().weight(1f), cameraPositionState = cameraPositionState, properties = displaySettings.value.toMapProperties()) {
            // A one-item cluster is titled with that item's title, a larger one with its count.
            // Marker state is remembered by id and position, so a cluster whose mean position
            // shifts gets a new state. Returning true from onClick consumes the tap, so the map's
            // default marker handling does not run.
            clusters.forEach { group ->
                Marker(
                    state = remember(group.id, group.position) { MarkerState(group.position) },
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
        // Read when the sheet composes, so with no cluster tapped it shows the current items.
        val shown = sheetItems.value ?: items.value
        SearchOverlay(onDismissRequest = { isListSheetVisible.value = false }) {
            Column(modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(TalraviaAdaptiveColors.surface()).padding(vertical = 8.dp)) {
                LazyColumn(modifier = Modifier.fillMaxWidth().height(420.dp)) {
                    // Rows are keyed by item id. Each row is built by SearchMapSheetItemContent
                    // from the full list and its index, and also gets the sheet's visibility state
                    // and the event selection states.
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
    // The add menu, in the screen's own window.
    if (isAddMenuExpanded.value) {
        SearchOverlay(onDismissRequest = { isAddMenuExpanded.value = false }) {
            Column(modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(TalraviaAdaptiveColors.surface()).padding(horizontal = 20.dp, vertical = 8.dp)) {
                // Events are created on this screen. The other three kinds are handed to onCreate
                // with their mode name and true.
                SearchMapSheetRowAction("Событие") {
                    isAddMenuExpanded.value = false
                    isEventCreateVisible.value = true
                }
                listOf("post" to "Публикация", "story" to "История", "live" to "Эфир").forEach { (createMode, label) ->
                    SearchMapSheetRowAction(label) {
                        isAddMenuExpanded.value = false
                        onCreate(createMode, true)
                    }
                }
            }
        }
    }
    if (isOptionsVisible.value) {
        SearchOverlay(onDismissRequest = { isOptionsVisible.value = false }) {
            Column(modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(TalraviaAdaptiveColors.surface()).padding(bottom = 16.dp)) {
                SearchMapDraftOptionsContent(draftTraffic, draftPoi, draftStyle)()
                // Only Apply turns the drafts into settings; dismissing the overlay leaves the map
                // as it was.
                Button(
                    onClick = {
                        displaySettings.value = SearchMapDisplaySettings(draftStyle.value, draftTraffic.value, draftPoi.value)
                        isOptionsVisible.value = false
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                ) { Text("Применить") }
            }
        }
    }
    // On creation it switches to Events and bumps reloadKey, so the new event loads even when
    // Events was already showing.
    if (isEventCreateVisible.value) {
        SearchMapEventCreateContent(
            viewerUserId, eventsApi, chatsApi, userApi,
            onClose = { isEventCreateVisible.value = false },
            onCreated = {
                isEventCreateVisible.value = false
                mode.value = SearchMapContentMode.Events
                reloadKey.value++
                showToast(context, "Событие создано")
            },
        )
    }
    // Shown while an event is selected. Going back, or opening a profile from the details, clears
    // the selection first.
    selectedEventItem.value?.let { eventItem ->
        Box(modifier = Modifier.fillMaxSize()) {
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
    // Blank ids are dropped and duplicates merged, so one request covers every distinct author;
    // with no ids left, no request is made.
    val distinct = ids.filter { it.isNotBlank() }.distinct()
    if (distinct.isEmpty()) return emptyMap()
    // A failed request gives an empty map, so the items still load, each with a null user.
    return userApi.getUsersByIds(distinct, viewerUserId).getOrDefault(emptyList()).associateBy { it.id }
}
