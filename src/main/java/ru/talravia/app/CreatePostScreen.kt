/*
 * Builds the post composer: a route adapter reads the navigation arguments and passes them, with
 * navigation callbacks, into the composer, which keeps every piece of the draft in remembered
 * Compose states. The composer shows one of three full-screen branches, checked in this order: the
 * camera, the drawing editor for an image, then the main column. The main column has a Preview
 * stage for choosing and editing media and a Details stage for caption, location and the map flag.
 * Gallery picks and camera captures both go through one handler built from those states. The
 * publish action reads the same states when it runs in a coroutine.
 */
package ru.talravia.app

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.io.File
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi

/**
 * The `create/{userId}?mode=&source=&showOnMap=` route's screen: opens the composer in the route's
 * mode; its "Live" mode hands over to `live/preview/...`, in place of the composer.
 */
@Composable
fun CreatePostScreen(navController: NavHostController) {
    // The entry comes from the composition's view-model store owner. An absent string argument
    // becomes an empty string, and an absent mode is passed to fromWire as an empty string.
    val backStackEntry = currentRouteEntry()
    val userId = backStackEntry.arguments?.getString("userId").orEmpty()
    val mode = CreateComposerMode.fromWire(backStackEntry.arguments?.getString("mode").orEmpty())
    val source = backStackEntry.arguments?.getString("source").orEmpty()
    // Bundle.getBoolean already yields false for an absent key, so the elvis only covers a null
    // arguments bundle.
    val showOnMap = backStackEntry.arguments?.getBoolean("showOnMap") ?: false
    // Remembered per controller so the callback keeps its identity across recompositions. The
    // Boolean that popBackStack returns is discarded.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack(); Unit } }
    // The composer is popped first, so the live preview replaces it on the back stack instead of
    // stacking above it. The title is URL-encoded and a null coordinate becomes an empty value:
    // lat = null and lng = 30.5 give "&lat=&lng=30.5".
    val onOpenLivePreview: (String, Boolean, Double?, Double?) -> Unit = remember(navController, userId) {
        { title, onMap, lat, lng ->
            navController.popBackStack()
            navController.navigate(
                "live/preview/$userId?title=${Uri.encode(title)}&surface=${if (onMap) "map" else "profile"}" +
                    "&lat=${lat ?: ""}&lng=${lng ?: ""}",
            )
        }
    }
    // The endpoints are read from BackendEndpoints.active on each composition of this adapter.
    CreateMediaComposerScreen(
        userId = userId,
        initialMode = mode,
        source = source,
        initialShowOnMap = showOnMap,
        endpoints = BackendEndpoints.active,
        onBack = onBack,
        onOpenLivePreview = onOpenLivePreview,
    )
}

/**
 * The composer of a post, a story or a live: the media (gallery or camera), its edits (drawing,
 * crop, undo, video cover), then the caption, the location and "show on map", and publishing.
 */
@Composable
internal fun CreateMediaComposerScreen(
    userId: String,
    initialMode: CreateComposerMode,
    source: String,
    initialShowOnMap: Boolean,
    endpoints: BackendEndpoints,
    onBack: () -> Unit,
    onOpenLivePreview: (String, Boolean, Double?, Double?) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The API client is recreated only when the endpoints object changes.
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, false) }
    // Seeded from initialMode once. A later change to the parameter does not reset it, because
    // remember has no key here.
    val mode = remember { mutableStateOf(initialMode) }
    val composerStage = remember { mutableStateOf(CreateComposerStage.Preview) }
    val selectedMedia = remember { mutableStateOf<ComposerMediaDraft?>(null) }
    val mediaEditHistory = remember { mutableStateOf<List<ComposerMediaDraft>>(emptyList()) }
    val caption = remember { mutableStateOf("") }
    val statusText = remember { mutableStateOf<String?>(null) }
    val isSubmitting = remember { mutableStateOf(false) }
    // The map flag starts on when the route asked for it, or when the composer was opened with
    // source "map".
    val showOnMap = remember { mutableStateOf(initialShowOnMap || source == "map") }
    val mapLatitude = remember { mutableStateOf<Double?>(null) }
    val mapLongitude = remember { mutableStateOf<Double?>(null) }
    val mapLocationName = remember { mutableStateOf("") }
    val storyLocationName = remember { mutableStateOf<String?>(null) }
    val storyLocationLatitude = remember { mutableStateOf<Double?>(null) }
    val storyLocationLongitude = remember { mutableStateOf<Double?>(null) }
    val videoMuted = remember { mutableStateOf(false) }
    // The video fields below are in milliseconds or raw bytes. The same holders go to both the
    // pick handler and the publish action, so both read and write shared values.
    val videoDurationMs = remember { mutableStateOf(0L) }
    val videoTrimStartMs = remember { mutableStateOf(0L) }
    val videoTrimEndMs = remember { mutableStateOf(0L) }
    val showVideoTrimEditor = remember { mutableStateOf(false) }
    val pendingVideoTrimStartMs = remember { mutableStateOf(0L) }
    val pendingVideoTrimEndMs = remember { mutableStateOf(0L) }
    val selectedVideoCoverTimeMs = remember { mutableStateOf(0L) }
    val selectedVideoCoverBytes = remember { mutableStateOf<ByteArray?>(null) }
    val showVideoCoverPicker = remember { mutableStateOf(false) }
    val showDrawEditor = remember { mutableStateOf(false) }
    val showCamera = remember { mutableStateOf(false) }

    // Built once without remember keys, so it keeps the first context and these state holders. The
    // gallery result and the camera capture both call it with a Uri.
    val onMediaPicked = remember {
        MediaUriPickedHandler(
            context, selectedMedia, storyLocationName, storyLocationLatitude, storyLocationLongitude, videoMuted,
            videoDurationMs, videoTrimStartMs, videoTrimEndMs, showVideoTrimEditor, pendingVideoTrimStartMs,
            pendingVideoTrimEndMs, selectedVideoCoverTimeMs, selectedVideoCoverBytes, showVideoCoverPicker,
            mediaEditHistory, composerStage, showDrawEditor, statusText,
        )
    }
    // A cancelled pick yields a null Uri, which is ignored.
    val pickMediaLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let(onMediaPicked)
    }
    // A denial leaves the camera closed; a grant opens it right away.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        showCamera.value = granted
    }
    // Once the permission is granted, the location is read by the same action that asked for it.
    val requestLocationAfterGrant = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Runs the stored action if at least one of the requested permissions was granted, even if
    // others were denied.
    val locationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) requestLocationAfterGrant.value?.invoke()
    }
    // Remembered without keys, so it keeps the launcher and state holders of the first
    // composition.
    val requestLocation = remember {
        RequestStoryLocationAction(context, locationPermissionLauncher, storyLocationLatitude, storyLocationLongitude, storyLocationName)
    }
    // Reassigned on every composition, so by the time a permission result arrives the callback
    // finds the action set.
    requestLocationAfterGrant.value = requestLocation
    // Remembered without keys. It holds state objects rather than their values, so it reads the
    // current caption, media and trim values each time it runs. The callbacks it received are
    // those of the first composition.
    val publish = remember {
        PublishSelectedMediaAction(
            onOpenLivePreview, isSubmitting, mode, showOnMap, mapLatitude, mapLongitude, context, mapLocationName,
            caption, selectedMedia, statusText, userId, postsApi, storyLocationName, storyLocationLatitude,
            storyLocationLongitude, videoTrimStartMs, videoTrimEndMs, videoMuted, selectedVideoCoverBytes,
            selectedVideoCoverTimeMs, onBack,
        )
    }

    // While the camera is open it replaces the whole composer, and the return skips everything
    // below. A capture closes the camera first, then passes the Uri to the same handler the
    // gallery uses.
    if (showCamera.value) {
        CreateComposerCameraStage(
            onCaptured = { uri ->
                showCamera.value = false
                onMediaPicked(uri)
            },
            onClose = { showCamera.value = false },
        )
        return
    }
    // Read once into a local so the smart cast on media holds inside the branches and lambdas
    // below.
    val media = selectedMedia.value
    val drawSource = media?.previewBitmap
    // The editor opens only for an image draft that has a preview bitmap. A set flag with a video
    // or without a bitmap falls through to the normal UI.
    if (showDrawEditor.value && drawSource != null && media.type == ComposerMediaType.Image) {
        ComposerDrawEditor(drawSource, onCancel = { showDrawEditor.value = false }) { drawn ->
            mediaEditHistory.value = mediaEditHistory.value + media
            selectedMedia.value = media.copy(previewBitmap = drawn, mimeType = "image/jpeg", inMemoryBytes = drawn.toComposerJpeg())
            showDrawEditor.value = false
        }
        return
    }

    // Live mode has no stages, so both flags are false and the top button falls through to the
    // publish branch.
    val isPreviewStage = mode.value != CreateComposerMode.Live && composerStage.value == CreateComposerStage.Preview
    val isDetailsStage = mode.value != CreateComposerMode.Live && composerStage.value == CreateComposerStage.Details
    // Given the mode holder rather than its value, so these labels are not rebuilt when the mode
    // changes.
    val titleLabel = remember { ModeTitleLabel(mode) }
    val hintLabel = remember { ModeHintLabel(mode) }
    val buttonLabel = CreateMediaComposerButtonLabel(isPreviewStage, isDetailsStage, Color.White, isSubmitting, mode)
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // In Details this goes back to Preview and keeps the draft. In Preview or Live it
            // leaves the screen.
            TextButton(onClick = {
                if (isDetailsStage) composerStage.value = CreateComposerStage.Preview else onBack()
            }) { Text(if (isDetailsStage) "Назад" else "Закрыть", color = Color.White) }
            Text(mode.value.title, color = Color.White, fontSize = 18.sp, modifier = Modifier.weight(1f))
            // Disabled while a publish is running, so a second tap cannot launch another one.
            Button(
                enabled = !isSubmitting.value,
                onClick = {
                    when {
                        // In Preview, Next with no media only sets an error message; with media it
                        // moves to Details without publishing.
                        isPreviewStage && selectedMedia.value == null -> statusText.value = "Выберите фото или видео"
                        isPreviewStage -> composerStage.value = CreateComposerStage.Details
                        else -> scope.launch { publish() }
                    }
                },
            ) { with(buttonLabel) { invoke() } }
        }
        // Switching tabs changes only the mode. The stage and the draft stay as they were, so
        // returning from Live lands on the same stage.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            CreateComposerMode.entries.forEach { entry ->
                TextButton(onClick = { mode.value = entry }) {
                    Text(entry.title, color = if (mode.value == entry) Color(0xFF0A84FF) else Color.White)
                }
            }
        }
        // The status line shows whatever message was set last. Nothing in this function clears it.
        statusText.value?.let { Text(it, color = Color(0xFFFF6B6B)) }
        if (mode.value != CreateComposerMode.Live && composerStage.value == CreateComposerStage.Preview) {
            // A draft without a preview bitmap is shown only as a text line naming its type.
            if (media?.previewBitmap != null) {
                Image(
                    bitmap = media.previewBitmap.asImageBitmap(),
                    contentDescription = "Выбранное медиа",
                    modifier = Modifier.fillMaxWidth().height(320.dp),
                    contentScale = ContentScale.Fit,
                )
            } else if (media != null) {
                Text(if (media.type == ComposerMediaType.Video) "Видео выбрано" else "Фото выбрано", color = Color.White)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                TextButton(onClick = {
                    pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                }) { Text("Галерея") }
                // Opens the camera directly when the permission is already held. Otherwise the
                // permission launcher's result decides.
                TextButton(onClick = {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        showCamera.value = true
                    } else {
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }) { Text("Камера") }
            }
            if (media != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (media.type == ComposerMediaType.Image) {
                        TextButton(onClick = { showDrawEditor.value = true }) { Text("Рисовать") }
                        // Crop and undo take action objects built from the state holders as their
                        // click handlers, and both are created again on each composition.
                        TextButton(onClick = CropSelectedImageAction(context, selectedMedia, mediaEditHistory, statusText)) { Text("Обрезать") }
                    } else {
                        TextButton(onClick = { showVideoCoverPicker.value = true }) { Text("Обложка") }
                    }
                    // Undo is offered only while the edit history holds an earlier draft.
                    if (mediaEditHistory.value.isNotEmpty()) {
                        TextButton(onClick = UndoMediaEditAction(mediaEditHistory, context, selectedMedia)) { Text("Отменить") }
                    }
                    // Saves the draft captured in this composition, in the screen's coroutine
                    // scope.
                    TextButton(onClick = { scope.launch { saveComposerDraftAndToast(context, media) } }) { Text("Сохранить") }
                }
                // The cover picker needs the video's source Uri, so a video draft without one
                // never shows it, even when the flag is set.
                if (showVideoCoverPicker.value && media.type == ComposerMediaType.Video && media.sourceUri != null) {
                    ComposerVideoCoverPicker(
                        videoUri = media.sourceUri,
                        durationMs = videoDurationMs.value,
                        selectedVideoCoverTimeMs = selectedVideoCoverTimeMs,
                        selectedVideoCoverBytes = selectedVideoCoverBytes,
                        showVideoCoverPicker = showVideoCoverPicker,
                    )
                }
            }
        } else {
            // Details stage, which Live mode also shows: caption, story location and the map flag.
            OutlinedTextField(
                value = caption.value,
                onValueChange = { caption.value = it },
                // The labels are called as composables of their own, not handed on as lambda objects.
                label = { titleLabel() },
                placeholder = { hintLabel() },
                modifier = Modifier.fillMaxWidth(),
            )
            TextButton(onClick = requestLocation) {
                // Shows the place name when known. Otherwise it shows the coordinates with four
                // decimals in US locale, so 55.75, 37.6173 reads "55.7500, 37.6173". With no
                // latitude it shows the prompt.
                Text(storyLocationName.value ?: storyLocationLatitude.value?.let { "%.4f, %.4f".format(java.util.Locale.US, it, storyLocationLongitude.value) } ?: "Добавить место")
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = showOnMap.value, onCheckedChange = { showOnMap.value = it })
                Text("Показать на карте", color = Color.White)
            }
        }
    }
}

/**
 * Encodes the whole bitmap as JPEG at quality 92 into a new byte array.
 */
private fun Bitmap.toComposerJpeg(): ByteArray =
    java.io.ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.JPEG, 92, it) }.toByteArray()

/**
 * Drawing on the photo: strokes are drawn in the editor box's pixels and, on "Готово", painted onto
 * a copy of the photo scaled to its pixels.
 */
@Composable
private fun ComposerDrawEditor(source: Bitmap, onCancel: () -> Unit, onDone: (Bitmap) -> Unit) {
    // The box size in pixels is handed to the box content. The Done handler reads the width to
    // scale strokes and treats a width of 0 as scale 1.
    val canvasWidthPx = remember { mutableStateOf(0f) }
    val canvasHeightPx = remember { mutableStateOf(0f) }
    val activeStrokePoints = remember { mutableStateOf<List<Offset>>(emptyList()) }
    val strokes = remember { mutableStateOf<List<ComposerDrawStroke>>(emptyList()) }
    val activeColor = remember { mutableStateOf(Color.Red) }
    // New strokes start 12 px wide in box pixels.
    val activeStrokeWidthPx = remember { mutableStateOf(12f) }
    val imageBitmap = remember(source) { source.asImageBitmap() }
    // Width over height, with the height clamped to at least 1 so it never divides by zero. A
    // 1080×1350 photo gives 0.8.
    val ratio = source.width.toFloat() / source.height.coerceAtLeast(1)
    // Rebuilt only when the source bitmap changes. It gets state holders, so it sees the current
    // strokes, colour and width.
    val content = remember(source) {
        DrawEditorBoxContent(ratio, canvasWidthPx, canvasHeightPx, imageBitmap, source, activeStrokePoints, strokes, activeColor, activeStrokeWidthPx)
    }
    Column(modifier = Modifier.fillMaxSize().background(Color.Black).padding(12.dp)) {
        Row(modifier = Modifier.fillMaxWidth()) {
            TextButton(onClick = onCancel) { Text("Отмена") }
            Box(modifier = Modifier.weight(1f))
            // Strokes are stored in box pixels. The scale, taken from the width alone, maps them
            // to bitmap pixels, and it fits the height too when the box keeps the photo's ratio. A
            // 1080 px photo in a 360 px box gives scale 3, so a 12 px stroke is painted 36 px
            // wide.
            TextButton(onClick = {
                val drawn = source.copy(Bitmap.Config.ARGB_8888, true)
                val scale = if (canvasWidthPx.value > 0f) drawn.width / canvasWidthPx.value else 1f
                val canvas = Canvas(drawn)
                strokes.value.forEach { stroke ->
                    val paint = Paint().apply {
                        color = stroke.color.toArgb()
                        strokeWidth = stroke.widthPx * scale
                        strokeCap = Paint.Cap.ROUND
                        isAntiAlias = true
                    }
                    // Each stroke is drawn as segments between consecutive points, so a stroke
                    // with a single point draws nothing.
                    stroke.points.zipWithNext { a, b -> canvas.drawLine(a.x * scale, a.y * scale, b.x * scale, b.y * scale, paint) }
                }
                onDone(drawn)
            }) { Text("Готово") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
            // Tapping a swatch changes only the colour of strokes drawn after it.
            listOf(Color.Red, Color.White, Color.Yellow, Color(0xFF0A84FF)).forEach { color ->
                Box(
                    modifier = Modifier.size(28.dp).clip(CircleShape).background(color)
                        .clickable { activeColor.value = color },
                )
            }
        }
        // The box takes the remaining height, and the content gets the constraints scope to size
        // the photo within it.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            content(this)
        }
    }
}

/** The strip of nine frames to pick the video's cover from; "Готово" keeps the chosen frame's bytes. */
@Composable
private fun ComposerVideoCoverPicker(
    videoUri: Uri,
    durationMs: Long,
    selectedVideoCoverTimeMs: MutableState<Long>,
    selectedVideoCoverBytes: MutableState<ByteArray?>,
    showVideoCoverPicker: MutableState<Boolean>,
) {
    val context = LocalContext.current
    // Keyed by the video Uri, so a different video starts with an empty frame list.
    val frames = remember(videoUri) { mutableStateOf<List<Pair<Long, ByteArray>>>(emptyList()) }
    // Frames are reloaded when the Uri or duration changes, sampling the range from 0 to the
    // duration.
    LaunchedEffect(videoUri, durationMs) {
        frames.value = generateCoverFrames(safeEndMs = durationMs, safeStartMs = 0L, context = context, videoUri = videoUri)
    }
    val items: List<Pair<Long, ByteArray?>> = frames.value
    // Rebuilt for each new frame list. It is given the selected-time holder, so taps can update
    // the selection.
    val item = remember(items) { VideoCoverPickerItem(items, selectedVideoCoverTimeMs) }
    Column {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(items.size) { index -> item(this, index) }
        }
        // Shown while frames are still loading, and also when none could be made.
        if (items.isEmpty()) Text("Кадры недоступны", color = Color.White)
        // Keeps the loaded frame closest in time to the selected time. With frames at 0, 1000 and
        // 2000 ms and a selection of 1400 ms, the 1000 ms frame is kept. With no frames, the cover
        // bytes become null.
        TextButton(onClick = {
            selectedVideoCoverBytes.value = frames.value.minByOrNull { kotlin.math.abs(it.first - selectedVideoCoverTimeMs.value) }?.second
            hideVideoCoverPicker(showVideoCoverPicker)
        }) { Text("Готово") }
    }
}

/**
 * The composer's camera: a tap takes a photo, a long press records a video until release; either
 * file goes to [onCaptured].
 */
@Composable
private fun CreateComposerCameraStage(onCaptured: (Uri) -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The provider future is requested once. The get() call below blocks until it completes.
    val cameraProviderFuture = remember { ProcessCameraProvider.getInstance(context) }
    val previewView = remember { PreviewView(context) }
    // The capture use cases are built once and reused if the camera is bound again.
    val imageCapture = remember { ImageCapture.Builder().build() }
    val videoCapture = remember { VideoCapture.withOutput(Recorder.Builder().build()) }
    val activeRecording = remember { mutableStateOf<Recording?>(null) }
    val isRecording = remember { mutableStateOf(false) }
    val recordingProgress = remember { mutableFloatStateOf(0f) }
    // CameraX callbacks arrive later, and through this state they call the latest onCaptured, not
    // the one from the first composition.
    val currentOnCaptured = rememberUpdatedState(onCaptured)
    // Runs when the lifecycle owner is set or changes. It unbinds every use case, then binds
    // preview, photo and video capture to the back camera. Its disposal comes from
    // CreateComposerCameraStageRecordingDisposable, built with the same recording state.
    DisposableEffect(lifecycleOwner) {
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        runCatching {
            // get() blocks the composing thread until the provider is ready.
            val provider = cameraProviderFuture.get()
            provider.unbindAll()
            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, videoCapture)
        }.onFailure {
            Toast.makeText(context, "Камера недоступна", Toast.LENGTH_SHORT).show()
        }
        CreateComposerCameraStageRecordingDisposable(this, cameraProviderFuture, activeRecording, isRecording, recordingProgress)
    }
    val onTap = rememberUpdatedState {
        // The current time in the name gives each capture a new file in the cache directory.
        val file = File(context.cacheDir, "composer_photo_${System.currentTimeMillis()}.jpg")
        imageCapture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // savedUri may be null, so the file's own Uri is the fallback.
                    currentOnCaptured.value(outputFileResults.savedUri ?: Uri.fromFile(file))
                }

                override fun onError(exception: ImageCaptureException) {
                    Toast.makeText(context, "Не удалось сделать фото", Toast.LENGTH_SHORT).show()
                }
            },
        )
    }
    // The listener runs on the main executor and handles only the Finalize event. On success it
    // passes the output Uri on; on error it shows a toast.
    val onLongPressStart = rememberUpdatedState {
        val file = File(context.cacheDir, "composer_video_${System.currentTimeMillis()}.mp4")
        activeRecording.value = videoCapture.output
            .prepareRecording(context, FileOutputOptions.Builder(file).build())
            .start(ContextCompat.getMainExecutor(context)) { event ->
                if (event is VideoRecordEvent.Finalize) {
                    if (!event.hasError()) currentOnCaptured.value(event.outputResults.outputUri)
                    else Toast.makeText(context, "Не удалось записать видео", Toast.LENGTH_SHORT).show()
                }
            }
        isRecording.value = true
        true
    }
    // Dragging during a long press is ignored.
    val onLongPressDrag = rememberUpdatedState { _: Float -> }
    // stop() leads to the Finalize event handled above, which delivers the video. A release with
    // no active recording only resets the flags.
    val onLongPressEnd = rememberUpdatedState {
        activeRecording.value?.stop()
        activeRecording.value = null
        isRecording.value = false
    }
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
        TextButton(onClick = onClose, modifier = Modifier.align(Alignment.TopStart)) { Text("Закрыть", color = Color.White) }
        // The capture button turns red while a recording is in progress.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(32.dp)
                .size(76.dp)
                .clip(CircleShape)
                .background(if (isRecording.value) Color.Red else Color.White)
                .pointerInput(Unit) {
                    // Each gesture reads the callbacks through their updated states, so the
                    // pointer block keyed on Unit never has to restart.
                    awaitEachGesture { detectCameraCaptureGesture(onTap, onLongPressStart, onLongPressDrag, onLongPressEnd) }
                },
        ) { Text("Снять", color = Color.Black, modifier = Modifier.align(Alignment.Center)) }
    }
}
