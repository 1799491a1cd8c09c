/*
 * Turns a network event summary and its optional organizer into the shared map display shape,
 * computing every property once at construction.
 */
package ru.talravia.app

import com.google.android.gms.maps.model.LatLng
import ru.talravia.core.network.MapEventSummary
import ru.talravia.core.network.PublicUserSummary

internal data class SearchMapEventItem(
    val event: MapEventSummary,
    val organizer: PublicUserSummary?
) : SearchMapDisplayItem {
    override val id: String = "event_${event.id}"
    override val position: LatLng = LatLng(event.location.latitude, event.location.longitude)
    override val title: String = event.name?.takeIf { it.isNotBlank() } ?: "Событие"
    override val subtitle: String? = event.startIso.formatDateLabel()
        ?: organizer?.username?.takeIf { it.isNotBlank() }?.let { "@$it" }
        ?: event.location.name
    override val imageUrl: String? = event.previewImageUrl
}
