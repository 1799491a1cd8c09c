/*
 * Packages requestStoryLocation as a zero-argument action, capturing the context, a permission
 * launcher and the story location state holders that the call may fill.
 */
package ru.talravia.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * The launcher takes an array of permission names, and its result maps each name to whether it was
 * granted.
 */
internal class RequestStoryLocationAction(
    private val context: Context,
    private val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val storyLocationLatitude: MutableState<Double?>,
    private val storyLocationLongitude: MutableState<Double?>,
    private val storyLocationName: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        requestStoryLocation(
            context = context,
            locationPermissionLauncher = locationPermissionLauncher,
            storyLocationLatitude = storyLocationLatitude,
            storyLocationLongitude = storyLocationLongitude,
            storyLocationName = storyLocationName
        )
    }
}
