/*
 * Groups display items under one id and a single map position.
 */
package ru.talravia.app

import com.google.android.gms.maps.model.LatLng

data class SearchMapClusterGroup(
    val id: String,
    val position: LatLng,
    val items: List<SearchMapDisplayItem>,
)
