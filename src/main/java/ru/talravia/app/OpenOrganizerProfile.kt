/*
 * Resolves an organizer id to a username and opens that profile, or shows a toast when the lookup
 * fails or yields a blank username.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import ru.talravia.core.network.BackendUserApi

internal suspend fun openOrganizerProfile(
    userApi: BackendUserApi,
    organizerId: String,
    normalizedViewerId: String,
    onOpenProfile: (String) -> Unit,
    context: Context
) {
    // An empty viewer id is sent as null.
    val summary = userApi.getUserById(organizerId, normalizedViewerId.ifEmpty { null }).getOrNull()
    val username = summary?.username?.trim().orEmpty()
    if (username.isNotEmpty()) {
        onOpenProfile(username)
    } else {
        Toast.makeText(context, "Профиль организатора недоступен", Toast.LENGTH_SHORT).show()
    }
}
