/*
 * Builds a map event in steps held in one step state. The user picks a theme, then a cover from
 * the gallery, which can be cropped to a centred square and is turned into JPEG bytes. Next come
 * the text fields with typed start and end times, a place, and the chats to invite. Every field
 * lives in remembered state of SearchMapEventCreateContent, so moving back and forth between steps
 * keeps what was entered. The final button parses the times again and passes everything to
 * createMapEvent, which uploads the cover, creates the event under an id made on the device, then
 * shares it to the picked chats.
 */
package ru.talravia.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendUserApi

/** The themes an event on the map can have: the name sent to the backend, the title and the card's gradient. */
internal val mapEventThemeOptions = listOf(
    MapEventThemeOption("party", "Вечеринка", listOf(Color(0xFFFF5F6D), Color(0xFFFFC371))),
    MapEventThemeOption("sport", "Спорт", listOf(Color(0xFF11998E), Color(0xFF38EF7D))),
    MapEventThemeOption("music", "Музыка", listOf(Color(0xFF8E2DE2), Color(0xFF4A00E0))),
    MapEventThemeOption("meetup", "Встреча", listOf(Color(0xFF2193B0), Color(0xFF6DD5ED))),
    MapEventThemeOption("travel", "Путешествие", listOf(Color(0xFFF7971E), Color(0xFFFFD200))),
)

/** How the event's start and end are typed. */
private val mapEventDateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

/** A typed date as an ISO instant in the device's zone; null when unreadable. */
internal fun mapEventIsoOrNull(text: String): String? =
    runCatching { LocalDateTime.parse(text.trim(), mapEventDateFormat).atZone(ZoneId.systemDefault()).toInstant().toString() }.getOrNull()

/**
 * Uploads the event's cover and creates the event at [location], then sends it to the chats picked
 * as invitees. Returns the new event's id, or null when the upload or the creation failed (told).
 */
internal suspend fun createMapEvent(
    context: Context,
    eventsApi: BackendEventsApi,
    chatsApi: BackendChatsApi,
    viewerUserId: String,
    theme: String,
    imageBytes: ByteArray,
    name: String,
    description: String,
    url: String,
    startIso: String,
    endIso: String,
    location: MapEventLocationDraft,
    inviteTargets: MutableState<List<SearchMapShareTarget>>,
    selectedInviteKeys: MutableState<Set<String>>,
): String? {
    // The id is made here, before anything is sent, so the cover upload and the event creation
    // refer to the same event; each call gets a fresh random id.
    val eventId = "event_${UUID.randomUUID()}"
    // The cover is always sent as JPEG, matching the bytes the Crop step produces. Any upload
    // failure, whatever its cause, becomes null here.
    val imageUrl = eventsApi.uploadEventMedia(viewerUserId, eventId, 0, false, imageBytes, "image/jpeg").getOrNull()
    if (imageUrl == null) {
        showToast(context, "Не удалось загрузить обложку")
        return null
    }
    // The one uploaded URL fills every image argument. A link left blank or made only of spaces is
    // sent as null rather than as an empty string.
    val created = eventsApi.createEvent(
        eventId, viewerUserId, name, theme, "publicEvent", imageUrl, imageUrl, listOf(imageUrl), listOf(imageUrl),
        description, startIso, endIso, url.trim().ifBlank { null }, location.latitude, location.longitude, location.name,
    )
    // A failed creation returns null before any invitation goes out, so no chat is sent an event
    // that was not created.
    if (created.isFailure) {
        showToast(context, "Не удалось создать событие")
        return null
    }
    // Invitations go out only when at least one chat was ticked. The share's outcome does not
    // change the result: once the event exists, its id is returned.
    if (selectedInviteKeys.value.isNotEmpty()) {
        // The two states made on the spot exist only for this call; nothing in this file observes
        // them.
        sendEventShare(context, mutableStateOf(false), inviteTargets, selectedInviteKeys, chatsApi, viewerUserId, eventId, mutableStateOf(true))
    }
    return eventId
}

/**
 * Creating an event on the map, step by step ([MapEventCreateStep]): the theme, a cover from the
 * library and its crop, the name, description, link and times, the place (searched, tapped on
 * the map or the device's own) and the chats to invite. [onCreated] gets the new event's id.
 */
@Composable
internal fun SearchMapEventCreateContent(
    viewerUserId: String,
    eventsApi: BackendEventsApi,
    chatsApi: BackendChatsApi,
    userApi: BackendUserApi,
    onClose: () -> Unit,
    onCreated: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The current step. The when block below renders exactly one step, and the back button walks
    // the enum's declared order.
    val step = remember { mutableStateOf(MapEventCreateStep.Theme) }
    // Starts as the first theme's wire name; any tap in the Theme step overwrites it.
    val theme = remember { mutableStateOf(mapEventThemeOptions.first().wire) }
    val coverBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // Filled only by the Crop step's Next button. While it is null the Invite step's create button
    // does nothing, so a cover is required.
    val imageBytes = remember { mutableStateOf<ByteArray?>(null) }
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val url = remember { mutableStateOf("") }
    // The hour is cut after adding. At 14:37 the start defaults to 15:00, and the end, plus three
    // hours, to 17:00. Both are in the dd.MM.yyyy HH:mm form that mapEventIsoOrNull reads back.
    val start = remember { mutableStateOf(LocalDateTime.now().plusHours(1).truncatedTo(ChronoUnit.HOURS).format(mapEventDateFormat)) }
    val end = remember { mutableStateOf(LocalDateTime.now().plusHours(3).truncatedTo(ChronoUnit.HOURS).format(mapEventDateFormat)) }
    val selectedLocation = remember { mutableStateOf<MapEventLocationDraft?>(null) }
    val locationQuery = remember { mutableStateOf("") }
    // A camera of its own, not the map screen's, so searching for a place here does not move the
    // main map.
    val cameraPositionState = remember { CameraPositionState() }
    val inviteTargets = remember { mutableStateOf<List<SearchMapShareTarget>>(emptyList()) }
    val selectedInviteKeys = remember { mutableStateOf<Set<String>>(emptySet()) }
    // True from the tap on create until createMapEvent returns. It disables that button, so one
    // tap makes one event.
    val isCreating = remember { mutableStateOf(false) }
    // A cancelled picker gives a null uri and leaves the step unchanged. An unreadable stream or
    // an undecodable image gives a null bitmap and a toast. Only a decoded bitmap moves on to
    // Crop.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            coverBitmap.value = runCatching { context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) }.getOrNull()
            if (coverBitmap.value == null) showToast(context, "Не удалось открыть фото") else step.value = MapEventCreateStep.Crop
        }
    }
    // Either the fine or the coarse grant is enough to go on; a full denial does nothing further.
    val locationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) scope.launch { refreshLocation(context, cameraPositionState, selectedLocation, locationQuery) }
    }
    // Keyed on the step, so the chat list is fetched again each time Invite is entered. Ticked
    // keys survive these visits because selectedInviteKeys is never reset.
    LaunchedEffect(step.value) {
        if (step.value == MapEventCreateStep.Invite) inviteTargets.value = loadEventShareTargets(chatsApi, userApi, viewerUserId)
    }

    Column(modifier = Modifier.fillMaxSize().background(TalraviaAdaptiveColors.surface())) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back goes to the step whose ordinal is one less. From the first declared step
            // getOrNull yields null, and the whole flow closes.
            IconButton(onClick = {
                val previous = MapEventCreateStep.entries.getOrNull(step.value.ordinal - 1)
                when {
                    previous == null -> onClose()
                    else -> step.value = previous
                }
            }) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Назад") }
            Text("Новое событие", modifier = Modifier.weight(1f), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        }
        Column(modifier = Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            when (step.value) {
                MapEventCreateStep.Theme -> {
                    Text("Тема события", fontWeight = FontWeight.SemiBold)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Tapping a theme records its wire name and moves straight to Library;
                        // there is no separate confirm.
                        items(mapEventThemeOptions, key = { it.wire }) { option ->
                            Box(
                                modifier = Modifier.fillMaxWidth().height(72.dp).clip(RoundedCornerShape(18.dp))
                                    .background(Brush.horizontalGradient(option.gradient))
                                    .clickable { theme.value = option.wire; step.value = MapEventCreateStep.Library }
                                    .padding(16.dp),
                                contentAlignment = Alignment.CenterStart,
                            ) { Text(option.title, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 18.sp) }
                        }
                    }
                }
                MapEventCreateStep.Crop -> {
                    // Renders only while a bitmap is held; the picker sets one before switching to
                    // this step.
                    coverBitmap.value?.let { bitmap ->
                        Image(bitmap.asImageBitmap(), contentDescription = "Обложка", modifier = Modifier.fillMaxWidth().weight(1f))
                        // Crop keeps the smaller side. A 4000×3000 bitmap gives side 3000, x
                        // offset (4000−3000)/2 = 500 and y offset 0. Cropping a square again keeps
                        // the same size, since both offsets become 0.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The cover is cropped to its centred square.
                            Button(onClick = {
                                val side = minOf(bitmap.width, bitmap.height)
                                coverBitmap.value = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
                            }) { Text("Обрезать") }
                            // Next compresses whatever bitmap is shown, cropped or not, at JPEG
                            // quality 92. The bytes, not the bitmap, are what the upload later
                            // sends.
                            Button(onClick = {
                                imageBytes.value = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }.toByteArray()
                                step.value = MapEventCreateStep.Info
                            }) { Text("Далее") }
                        }
                    }
                }
                MapEventCreateStep.Library -> {
                    Text("Обложка события", fontWeight = FontWeight.SemiBold)
                    Button(onClick = { pickImage.launch("image/*") }, modifier = Modifier.fillMaxWidth()) { Text("Выбрать фото") }
                }
                MapEventCreateStep.Info -> {
                    OutlinedTextField(name.value, { name.value = it }, label = { Text("Название") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(description.value, { description.value = it }, label = { Text("Описание") }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(url.value, { url.value = it }, label = { Text("Ссылка") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(start.value, { start.value = it }, label = { Text("Начало") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(end.value, { end.value = it }, label = { Text("Окончание") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    // Next needs a non-blank name and two times in the typed format. An end equal
                    // to the start passes; only an end before the start is refused, with its own
                    // toast.
                    Button(
                        onClick = {
                            val startIso = mapEventIsoOrNull(start.value)
                            val endIso = mapEventIsoOrNull(end.value)
                            if (startIso == null || endIso == null) {
                                showToast(context, "Укажите время как 01.05.2030 18:00")
                            } else if (Instant.parse(endIso).isBefore(Instant.parse(startIso))) {
                                showToast(context, "Окончание не может быть раньше начала")
                            } else {
                                step.value = MapEventCreateStep.Location
                            }
                        },
                        enabled = name.value.isNotBlank(),
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Далее") }
                }
                MapEventCreateStep.Location -> {
                    OutlinedTextField(locationQuery.value, { locationQuery.value = it }, label = { Text("Место") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Search, "Я здесь" and a map tap each run in the screen's scope.
                        // runLocationSearch, refreshLocation and resolveTappedLocation are each
                        // handed selectedLocation and the query state.
                        Button(onClick = { scope.launch { runLocationSearch(context, cameraPositionState, selectedLocation, locationQuery) } }) { Text("Найти") }
                        Button(onClick = {
                            if (hasSearchMapLocationPermission(context)) {
                                scope.launch { refreshLocation(context, cameraPositionState, selectedLocation, locationQuery) }
                            } else {
                                locationPermission.launch(searchMapLocationPermissions)
                            }
                        }) { Text("Я здесь") }
                    }
                    GoogleMap(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        cameraPositionState = cameraPositionState,
                        onMapClick = { tapped: LatLng -> scope.launch { resolveTappedLocation(context, tapped, selectedLocation, locationQuery) } },
                    ) {
                        // The marker state is remembered per place, so a newly chosen place gets a
                        // new state instead of reusing the old position.
                        selectedLocation.value?.let { place ->
                            Marker(state = remember(place) { MarkerState(LatLng(place.latitude, place.longitude)) }, title = place.name)
                        }
                    }
                    Text(selectedLocation.value?.name ?: "Найдите место или коснитесь карты", color = TalraviaAdaptiveColors.secondaryText())
                    // Stays disabled until some place has been chosen.
                    Button(onClick = { step.value = MapEventCreateStep.Invite }, enabled = selectedLocation.value != null, modifier = Modifier.fillMaxWidth()) { Text("Далее") }
                }
                MapEventCreateStep.Invite -> {
                    Text("Пригласить", fontWeight = FontWeight.SemiBold)
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        items(inviteTargets.value, key = { it.key }) { target ->
                            SearchMapShareTargetRow(target, target.key in selectedInviteKeys.value, SearchMapShareToggle(target, selectedInviteKeys))
                        }
                    }
                    // All four inputs are checked again here. If any is missing, the tap does
                    // nothing and shows no message.
                    Button(
                        onClick = {
                            val bytes = imageBytes.value
                            val place = selectedLocation.value
                            val startIso = mapEventIsoOrNull(start.value)
                            val endIso = mapEventIsoOrNull(end.value)
                            if (bytes != null && place != null && startIso != null && endIso != null) {
                                isCreating.value = true
                                scope.launch {
                                    val eventId = createMapEvent(
                                        context, eventsApi, chatsApi, viewerUserId, theme.value, bytes, name.value.trim(),
                                        description.value.trim(), url.value, startIso, endIso, place, inviteTargets, selectedInviteKeys,
                                    )
                                    // Reset on both outcomes. On failure createMapEvent has
                                    // already shown a toast, and the button can be tapped again.
                                    isCreating.value = false
                                    // Only a real id leaves the flow; onCreated is not called on
                                    // failure.
                                    if (eventId != null) onCreated(eventId)
                                }
                            }
                        },
                        enabled = !isCreating.value,
                        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                    ) { Text(if (isCreating.value) "..." else "Создать событие") }
                }
            }
        }
    }
}
