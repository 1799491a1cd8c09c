/*
 * Holds an Agora RTC token, where every field except the token string may be null.
 */
package ru.talravia.core.network

data class AgoraRtcToken(
    val token: String,
    val appId: String?,
    val channel: String?,
    val uid: Int?,
    val role: String?,
    val expiresAtSec: Long?,
)
