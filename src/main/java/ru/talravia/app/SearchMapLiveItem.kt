/*
 * Wraps a live stream and its optional host as a map display item, taking title, subtitle and
 * avatar from host data first and stream fields second.
 */
package ru.talravia.app

import com.google.android.gms.maps.model.LatLng
import ru.talravia.core.network.MapLiveStreamSummary
import ru.talravia.core.network.PublicUserSummary

internal data class SearchMapLiveItem(
    val stream: MapLiveStreamSummary,
    val host: PublicUserSummary?
) : SearchMapDisplayItem {
    override val id: String = "live_${stream.id}"
    override val position: LatLng = LatLng(stream.latitude, stream.longitude)
    override val title: String = stream.title
        ?.takeIf { it.isNotBlank() }
        ?: host?.username?.takeIf { it.isNotBlank() }?.let { "@$it" }
        ?: "Эфир"
    override val subtitle: String? = buildString {
        val username = host?.username?.takeIf { it.isNotBlank() } ?: stream.hostUsername?.takeIf { it.isNotBlank() }
        if (!username.isNullOrBlank()) {
            append("@")
            append(username)
        }
        if (stream.viewersCount > 0) {
            if (isNotEmpty()) append(" • ")
            append("${stream.viewersCount} зр.")
        }
    }.ifBlank { stream.startedAtMs.formatRelativeLiveStart() }
    override val imageUrl: String? = host?.avatarUrl
}
