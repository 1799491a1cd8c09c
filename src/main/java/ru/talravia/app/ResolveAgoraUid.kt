package ru.talravia.app

/**
 * Maps a user id to the numeric uid the user joins an Agora channel with. The same id always gives
 * the same positive uid, so every side of a call can tell who a remote uid is; 0 is never returned
 * (Agora reads 0 as "assign one for me").
 */
internal fun resolveAgoraUid(userId: String): Int {
    val numeric = userId.trim().toIntOrNull()
    if (numeric != null && numeric > 0) return numeric
    return (userId.trim().hashCode() and 0x7FFFFFFF).takeIf { it != 0 } ?: 1
}
