package ru.talravia.app

import ru.talravia.core.network.BackendUserApi

/**
 * The user a scanned profile link (`.../u/{username}`, as the profile QR card encodes it) names,
 * looked up by username; null for any other payload or a username nobody has.
 */
internal suspend fun resolveProfileFromQrPayload(
    payload: String,
    userApi: BackendUserApi,
    normalizedViewerUserId: String,
): QrProfileResolution? {
    val username = payload.trim().substringAfter("/u/", "").substringBefore('?').substringBefore('/')
    if (username.isBlank()) return null
    val userId = userApi.getUserIdByUsername(username).getOrNull()?.takeIf { it.isNotBlank() } ?: return null
    return QrProfileResolution(userId, username)
}
