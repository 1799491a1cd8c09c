/*
 * Draws one tile in a lazy list of candidate video cover frames, where each item pairs a frame
 * time in milliseconds with optional image bytes. Every tile reads the same shared selected-time
 * state. A tap writes that tile's frame time into the state, which recomposes all tiles, so the
 * highlighted border moves to whichever frame is nearest the new time. The bytes are decoded again
 * on every recomposition of the tile.
 */
package ru.talravia.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * All tiles are built from the same items list and the same selected-time holder, so selection is
 * computed against the whole list rather than per tile.
 */
internal class VideoCoverPickerItem(
    private val items: List<Pair<Long, ByteArray?>>,
    private val selectedTimeMsState: MutableState<Long>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise the list access throws.
        val (timeMs, bytes) = items[index]
        // The selection check compares times only. If two items share the nearest time, both tiles
        // are marked. If the chosen time is 2000 and the nearest frame is at 1500, no tile is
        // marked.
        val bitmap = byteArrayToBitmap(bytes)
        // A frame counts as selected when it is the frame nearest the chosen cover time and lies
        // within 400 ms of it
        val selected = abs(timeMs - selectedTimeMsState.value) <= 400L &&
            items.minByOrNull { abs(it.first - selectedTimeMsState.value) }?.first == timeMs
        // Only the nearest tile shows the selected border. With a chosen time of 1200, frames at
        // 1000 and 1500 are both within 400 ms, and only 1000 is marked.
        Box(
            modifier = Modifier
                .size(width = 56.dp, height = 72.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black.copy(alpha = 0.28f))
                .border(
                    width = if (selected) 2.dp else 1.dp,
                    color = if (selected) Color(0xFF0A84FF) else Color.White.copy(alpha = 0.22f),
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable { selectedTimeMsState.value = timeMs },
            contentAlignment = Alignment.Center
        ) {
            // With no bitmap, the tile still shows its dark background and border and stays
            // clickable.
            if (bitmap != null) {
                // Crop scaling fills the fixed 56 by 72 dp tile, trimming whatever part of the
                // frame does not fit that shape.
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "Кадр обложки",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}
