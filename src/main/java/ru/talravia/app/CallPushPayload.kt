/*
 * Holds the string fields of one call push.
 */
package ru.talravia.app

internal data class CallPushPayload(
    val chatId: String,
    val callId: String,
    val channelId: String,
    val callerId: String,
    val calleeId: String,
    val callerName: String,
    val callType: String
) {
    /**
     * Trims and lowercases first, so " Video " counts; any other value is non-video.
     */
    fun isVideo(): Boolean = callType.trim().lowercase() == "video"
}
