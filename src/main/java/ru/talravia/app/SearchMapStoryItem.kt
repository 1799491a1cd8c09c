/*
 * Maps a story and its optional author to a map display item, titled by the author handle.
 */
package ru.talravia.app

import com.google.android.gms.maps.model.LatLng
import ru.talravia.core.network.MapStorySummary
import ru.talravia.core.network.PublicUserSummary

internal data class SearchMapStoryItem(
    val story: MapStorySummary,
    val author: PublicUserSummary?
) : SearchMapDisplayItem {
    override val id: String = "story_${story.id}"
    override val position: LatLng = LatLng(story.location.latitude, story.location.longitude)
    override val title: String = author?.username?.takeIf { it.isNotBlank() }?.let { "@$it" } ?: "История"
    /**
     * The caption is not checked for blankness, so an empty caption still wins over the date and
     * location name.
     */
    override val subtitle: String? = story.caption
        ?: story.createdIso.formatDateLabel()
        ?: story.location.name
    override val imageUrl: String? = story.thumbnailUrl ?: story.mediaUrl
}
