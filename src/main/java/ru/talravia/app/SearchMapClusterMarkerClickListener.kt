/*
 * Turns a map marker click into a call to SearchMapMarkerClicks.onMarkerClick. It captures the
 * cluster group, callbacks, title, context and shared Compose states at creation and forwards them
 * together with the clicked marker. Because it implements Function1, an instance can be passed
 * wherever a marker-to-result function is expected.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.android.gms.maps.model.Marker

class SearchMapClusterMarkerClickListener(
    val group: SearchMapClusterGroup,
    val onClusterClick: (SearchMapClusterGroup) -> Unit,
    val selectedState: MutableState<Any?>,
    val context: Context,
    val onMarkerSelected: (Any?) -> Unit,
    val items: SnapshotStateList<Any?>,
    val title: String,
    val visibleState: MutableState<Any?>,
    val detailState: MutableState<Any?>,
    val loadingState: MutableState<Any?>,
    val cameraState: MutableState<Any?>
) : Function1<Marker, Any?> {
    override fun invoke(marker: Marker): Any? {
        return SearchMapMarkerClicks.onMarkerClick(group, onClusterClick, selectedState, context, onMarkerSelected, items, title, visibleState, detailState, loadingState, cameraState, marker)
    }
}
