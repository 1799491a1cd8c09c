/*
 * Carries an Agora RTC token whose uid, unlike in AgoraRtcToken, is always present.
 */
package ru.talravia.core.network

data class AgoraRtcTokenPayload(
    val token: String,
    val appId: String?,
    val channel: String?,
    val uid: Int,
)
