/*
 * Extracts nine JPEG frames spread evenly across a time range of a video, returning each time
 * paired with its bytes.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri

suspend fun generateCoverFrames(
    safeEndMs: Long,
    safeStartMs: Long,
    context: Context,
    videoUri: Uri,
): List<Pair<Long, ByteArray>> {
    // The duration is floored at 1 ms, so an empty or reversed range still yields offsets at or
    // next to the start. Example: start 1000 and end 9000 give offsets 1000, 2000, … 9000.
    val safeDuration = (safeEndMs - safeStartMs).coerceAtLeast(1L)
    // Nine evenly spaced frames, from the start to the end inclusive.
    val offsets = (0 until 9).map { index -> safeStartMs + (safeDuration * index) / 8 }
    val generated = mutableListOf<Pair<Long, ByteArray>>()
    for (timeMs in offsets) {
        val bytes = extractVideoFrameJpegBytes(
            context = context,
            videoUri = videoUri,
            timeMs = timeMs,
        )
        // Frames whose extraction returns null are skipped, so the result can hold fewer than nine
        // entries.
        if (bytes != null) {
            generated += timeMs to bytes
        }
    }
    return generated
}
