/*
 * Lets the user pick a square avatar from an image URI. The image is decoded off the main thread
 * and shown inside a square viewport with a circular mask, where it can be zoomed and panned.
 * baseScale sizes the image so its shorter side just fills the viewport, and zoomFactor (1 to 4)
 * and offset are layered on top through graphicsLayer. Every offset change passes through
 * clampAvatarOffset so the image keeps covering the viewport. On Done, cropAvatarBitmap inverts
 * that same transform to cut the matching square from the source, caps it at 1440 px and
 * JPEG-encodes it for onCropped.
 */
package ru.talravia.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AvatarCropperScreen(
  sourceUri: Uri,
  title: String,
  loadingLabel: String,
  cancelLabel: String,
  doneLabel: String,
  onCancel: () -> Unit,
  onCropped: (AvatarCropResult) -> Unit,
) {
  val context = LocalContext.current
  val density = LocalDensity.current
  // All crop state is keyed on sourceUri, so a different URI starts from a null bitmap, unit zoom
  // and zero offset.
  var bitmap by remember(sourceUri) { mutableStateOf<Bitmap?>(null) }
  var loadError by remember(sourceUri) { mutableStateOf<String?>(null) }
  // Side of the square viewport in pixels; it stays 0 until the first layout, and baseScale and
  // the gesture handler treat 0 as not ready.
  var viewportSidePx by remember(sourceUri) { mutableFloatStateOf(0f) }
  var zoomFactor by remember(sourceUri) { mutableFloatStateOf(1f) }
  var offset by remember(sourceUri) { mutableStateOf(Offset.Zero) }

  val loadedBitmap = bitmap
  val viewport = viewportSidePx
  // Cover scale: the larger ratio makes the shorter image side equal the viewport. Example: a
  // 2000x1000 bitmap in a 1000 px viewport gives max(0.5, 1.0) = 1.0, so it is shown 2000x1000 px
  // and overhangs 500 px on each horizontal side.
  val baseScale = remember(loadedBitmap, viewport) {
    if (loadedBitmap == null || viewport <= 0f) {
      1f
    } else {
      max(viewport / loadedBitmap.width.toFloat(), viewport / loadedBitmap.height.toFloat())
    }
  }
  // The pixel size is converted to dp with the current density, so the laid-out image matches
  // baseScale in real pixels before any zoom.
  val imageWidth = remember(loadedBitmap, baseScale, density) {
    loadedBitmap?.let { with(density) { (it.width * baseScale).toDp() } } ?: 0.dp
  }
  val imageHeight = remember(loadedBitmap, baseScale, density) {
    loadedBitmap?.let { with(density) { (it.height * baseScale).toDp() } } ?: 0.dp
  }

  // Clearing bitmap and error first brings back the progress indicator while a new URI decodes; a
  // failure without a message falls back to a fixed text.
  LaunchedEffect(sourceUri) {
    bitmap = null
    loadError = null
    val loaded = withContext(Dispatchers.IO) { loadAvatarBitmap(context = context, uri = sourceUri) }
    loaded.onSuccess { bitmap = it }
    loaded.onFailure { loadError = it.message ?: "Could not load image" }
  }

  // A new bitmap or viewport size resets zoom and pan, since an offset measured against the old
  // scale would no longer line up.
  LaunchedEffect(loadedBitmap, viewport) {
    if (bitmap != null && viewportSidePx > 0f) {
      zoomFactor = 1f
      offset = Offset.Zero
    }
  }

  BackHandler(enabled = true, onBack = onCancel)

  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(Color.Black),
  ) {
    Column(modifier = Modifier.fillMaxSize()) {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .statusBarsPadding()
          .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        TextButton(onClick = onCancel) {
          Text(cancelLabel, color = Color.White)
        }
        Text(
          title,
          modifier = Modifier.weight(1f),
          color = Color.White,
          maxLines = 1,
        )
        // Done is enabled only once a bitmap is shown without error; the click re-reads the bitmap
        // state and crops and encodes synchronously before calling onCropped.
        TextButton(
          enabled = loadedBitmap != null && loadError == null,
          onClick = {
            val source = bitmap ?: return@TextButton
            val cropped = cropAvatarBitmap(
              source = source,
              viewportSidePx = viewportSidePx,
              baseScale = baseScale,
              zoomFactor = zoomFactor,
              offset = offset,
            )
            onCropped(
              AvatarCropResult(
                bitmap = cropped,
                encodedBytes = bitmapToJpegBytes(cropped),
              ),
            )
          },
        ) {
          Text(
            doneLabel,
            color = if (loadedBitmap != null && loadError == null) Color.White else Color.White.copy(alpha = 0.4f),
          )
        }
      }

      Box(
        modifier = Modifier
          .fillMaxSize()
          .navigationBarsPadding(),
        contentAlignment = Alignment.Center,
      ) {
        // An error takes priority over the loading indicator; the crop viewport appears only with
        // a loaded bitmap.
        when {
          loadError != null -> Text(
            loadError.orEmpty(),
            modifier = Modifier.padding(horizontal = 24.dp),
            color = Color.White.copy(alpha = 0.85f),
          )
          loadedBitmap == null -> Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
          ) {
            CircularProgressIndicator(
              modifier = Modifier.size(28.dp),
              color = Color.White,
              strokeWidth = 2.5.dp,
            )
            Text(loadingLabel, color = Color.White.copy(alpha = 0.82f))
          }
          else -> Box(
            modifier = Modifier
              .fillMaxWidth()
              .aspectRatio(1f)
              .onSizeChanged { size ->
                viewportSidePx = min(size.width, size.height).toFloat()
                // A resized viewport changes the allowed overhang, so the current offset is
                // re-clamped right after the new side is stored.
                offset = clampAvatarOffset(
                  imageWidth = loadedBitmap.width.toFloat(),
                  imageHeight = loadedBitmap.height.toFloat(),
                  viewportSidePx = viewportSidePx,
                  actualScale = baseScale * zoomFactor,
                  proposedOffset = offset,
                )
              }
              .pointerInput(loadedBitmap, viewport, baseScale) {
                // The pointerInput keys restart this detector when the bitmap, viewport or
                // baseScale change, because the lambda captures those values; zoomFactor and
                // offset are read from state on every event.
                detectTransformGestures { centroid, pan, gestureZoom, _ ->
                  if (viewportSidePx <= 0f) return@detectTransformGestures
                  // Zoom around the gesture centroid, then apply the pan
                  val viewportCenter = Offset(viewportSidePx / 2f, viewportSidePx / 2f)
                  val delta = centroid - viewportCenter
                  // Example for the repositioning below: offset 0, viewport 1000 and centroid
                  // (750, 500) give delta (250, 0); zooming from 1 to 2 yields (0 - 250) * 2 + 250
                  // = -250, and the image point 250 px right of centre lands at -250 + 2 * 250 =
                  // 250, still under the fingers.
                  val nextZoom = (zoomFactor * gestureZoom).coerceIn(1f, 4f)
                  val zoomRatio = if (zoomFactor == 0f) 1f else nextZoom / zoomFactor
                  // Scales the image centre's distance from the centroid by the zoom ratio, so the
                  // point under the fingers stays put while zooming.
                  val positioned = (offset - delta) * zoomRatio + delta
                  zoomFactor = nextZoom
                  offset = clampAvatarOffset(
                    imageWidth = loadedBitmap.width.toFloat(),
                    imageHeight = loadedBitmap.height.toFloat(),
                    viewportSidePx = viewportSidePx,
                    actualScale = baseScale * zoomFactor,
                    proposedOffset = positioned + pan,
                  )
                }
              },
            contentAlignment = Alignment.TopStart,
          ) {
            Box(
              modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape),
            ) {
              Image(
                bitmap = loadedBitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                  .size(imageWidth, imageHeight)
                  .align(Alignment.Center)
                  .graphicsLayer {
                    // Scaling happens about the layer centre, the default transform origin, which
                    // is the viewport centre because the image is centred; the pixel translation
                    // is added after it, the model clampAvatarOffset and cropAvatarBitmap rely on.
                    scaleX = zoomFactor
                    scaleY = zoomFactor
                    translationX = offset.x
                    translationY = offset.y
                  },
                contentScale = ContentScale.FillBounds,
              )
              AvatarCropGridOverlay(modifier = Modifier.fillMaxSize())
            }
          }
        }
      }

      Spacer(Modifier.size(8.dp))
    }
  }
}

/**
 * The circle is inset by the stroke width so the circular clip does not cut it, and the four lines
 * split the area into a 3x3 grid.
 */
@Composable
private fun AvatarCropGridOverlay(modifier: Modifier = Modifier) {
  Canvas(modifier = modifier) {
    val stroke = 1.dp.toPx()
    val third = size.width / 3f
    val fourth = size.height / 3f
    val color = Color.White.copy(alpha = 0.72f)
    drawCircle(
      color = color,
      radius = size.minDimension / 2f - stroke,
      style = Stroke(width = stroke),
    )
    drawLine(color, Offset(third, 0f), Offset(third, size.height), strokeWidth = stroke)
    drawLine(color, Offset(third * 2f, 0f), Offset(third * 2f, size.height), strokeWidth = stroke)
    drawLine(color, Offset(0f, fourth), Offset(size.width, fourth), strokeWidth = stroke)
    drawLine(color, Offset(0f, fourth * 2f), Offset(size.width, fourth * 2f), strokeWidth = stroke)
  }
}

/**
 * Exceptions from either decoder path, and a null from the older one, come back as a failed
 * Result, which the screen shows as its error text.
 */
private fun loadAvatarBitmap(
  context: Context,
  uri: Uri,
): Result<Bitmap> = runCatching {
  // ImageDecoder is used from API 28 on, with no mutable output requested; older versions use the
  // deprecated MediaStore call.
  val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    val source = ImageDecoder.createSource(context.contentResolver, uri)
    ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
      decoder.isMutableRequired = false
    }
  } else {
    @Suppress("DEPRECATION")
    MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
  } ?: error("Could not decode image")

  // Hardware-backed or config-less bitmaps are copied into a software ARGB_8888 bitmap, which is
  // what the cropper and JPEG encoder then read; other configs are returned as decoded.
  if (bitmap.config == Bitmap.Config.HARDWARE || bitmap.config == null) {
    bitmap.copy(Bitmap.Config.ARGB_8888, false)
  } else {
    bitmap
  }
}

/**
 * Keeps the scaled image covering the viewport: each axis may shift by half of how far the scaled
 * image exceeds the viewport on that axis.
 */
private fun clampAvatarOffset(
  imageWidth: Float,
  imageHeight: Float,
  viewportSidePx: Float,
  actualScale: Float,
  proposedOffset: Offset,
): Offset {
  if (viewportSidePx <= 0f || actualScale <= 0f) return Offset.Zero
  // Example: a 2000 px wide image at scale 1 in a 1000 px viewport allows x in [-500, 500]; an
  // axis no larger than the viewport gets 0 and stays centred.
  val maxX = max(0f, (imageWidth * actualScale - viewportSidePx) / 2f)
  val maxY = max(0f, (imageHeight * actualScale - viewportSidePx) / 2f)
  return Offset(
    x = proposedOffset.x.coerceIn(-maxX, maxX),
    y = proposedOffset.y.coerceIn(-maxY, maxY),
  )
}

// Maps the visible square viewport back to a square region of the source bitmap
private fun cropAvatarBitmap(
  source: Bitmap,
  viewportSidePx: Float,
  baseScale: Float,
  zoomFactor: Float,
  offset: Offset,
): Bitmap {
  val actualScale = max(baseScale * zoomFactor, 0.0001f)
  // Viewport side in source pixels, at least 1 and at most the shorter source side. Example:
  // 4000x3000 source, 1080 px viewport, baseScale 0.36 and zoom 1 give 1080 / 0.36 = 3000.
  val sourceSide = min(
    max(viewportSidePx / actualScale, 1f),
    min(source.width, source.height).toFloat(),
  )
  // The viewport's left edge lies viewportSidePx / 2 left of the shifted image centre; dividing by
  // the scale turns that into source pixels from the source centre. Example: 2000x1000 source,
  // viewport 1000, scale 1: offset.x 0 gives 1000 - 500 = 500, and offset.x 500 gives 0.
  val cropLeftFloat = (source.width / 2f) + ((-viewportSidePx / 2f) - offset.x) / actualScale
  val cropTopFloat = (source.height / 2f) + ((-viewportSidePx / 2f) - offset.y) / actualScale
  // The float origin is clamped so the whole square fits inside the source, then rounded and
  // clamped to valid pixel indices.
  val clampedLeft = cropLeftFloat.coerceIn(0f, source.width - sourceSide)
  val clampedTop = cropTopFloat.coerceIn(0f, source.height - sourceSide)
  val left = clampedLeft.roundToInt().coerceIn(0, source.width - 1)
  val top = clampedTop.roundToInt().coerceIn(0, source.height - 1)
  // Rounding can push the square a pixel past the edge, so each side is cut to what remains and
  // the smaller one keeps the result square.
  val width = min(source.width - left, sourceSide.roundToInt().coerceAtLeast(1))
  val height = min(source.height - top, sourceSide.roundToInt().coerceAtLeast(1))
  val square = minOf(width, height)
  val cropped = Bitmap.createBitmap(source, left, top, square, square)
  // Crops larger than 1440 px are downscaled with filtering to exactly 1440x1440; smaller ones
  // keep their size.
  if (cropped.width <= 1440 && cropped.height <= 1440) {
    return cropped
  }
  return Bitmap.createScaledBitmap(cropped, 1440, 1440, true)
}

private fun bitmapToJpegBytes(bitmap: Bitmap): ByteArray {
  val output = ByteArrayOutputStream()
  // Quality 92, written into an in-memory buffer whose bytes are returned.
  bitmap.compress(Bitmap.CompressFormat.JPEG, 92, output)
  return output.toByteArray()
}
