package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import coil.request.ImageRequest

/**
 * An image request for [url] decoded at the pixel size of [size] on this screen, or null for a
 * blank or missing URL.
 */
@Composable
internal fun rememberHighQualityImageModel(url: String?, size: Dp): Any? {
    val context = LocalContext.current
    val sizePx = with(LocalDensity.current) { size.roundToPx() }.coerceAtLeast(1)
    return remember(url, sizePx) {
        url?.trim()?.takeIf { it.isNotEmpty() }?.let { safeUrl ->
            ImageRequest.Builder(context).data(safeUrl).size(sizePx).crossfade(true).build()
        }
    }
}
