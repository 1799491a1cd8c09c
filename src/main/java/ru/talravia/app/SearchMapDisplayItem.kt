/*
 * Common fields for a search map item: id, text, image and coordinates.
 */
package ru.talravia.app

import com.google.android.gms.maps.model.LatLng

interface SearchMapDisplayItem {
    val id: String
    val title: String
    val subtitle: String?
    val imageUrl: String?
    val position: LatLng
}
