/*
 * Turns incoming push data into a SocialPushPayload, from either a Firebase RemoteMessage or a
 * Bundle. The RemoteMessage path goes through fromData. It drops pushes whose type contains "call"
 * and pushes meant for another signed-in account, and builds a private chat ID when none was sent.
 * The Bundle path reads extra_push_* keys next to the server keys and applies neither filter.
 */
package ru.talravia.app

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.messaging.RemoteMessage

internal object SocialPushParser {
    /**
     * The notification title and body are passed as hints, and a message with no notification
     * block passes empty strings.
     */
    fun fromRemoteMessage(context: Context, message: RemoteMessage): SocialPushPayload? {
        return fromData(
            context = context,
            data = message.data,
            titleHint = message.notification?.title.orEmpty(),
            bodyHint = message.notification?.body.orEmpty()
        )
    }

    fun fromBundle(bundle: Bundle?): SocialPushPayload? {
        if (bundle == null || bundle.isEmpty) return null
        val data = linkedMapOf<String, String>()
        // Every extra is flattened to a string, and a key whose value is null maps to an empty
        // string rather than being dropped.
        bundle.keySet().forEach { key ->
            data[key] = bundle[key]?.toString().orEmpty()
        }

        val type = normalizePushType(readAnyValue(data, "extra_push_type", "type"))
        // If neither type key gives a value, the bundle is not treated as a social push.
        if (type.isEmpty()) return null

        return SocialPushPayload(
            type = type,
            targetUserId = readAnyValue(
                data,
                "extra_push_target_user_id",
                *socialPushAccountKeys.toTypedArray()
            ),
            chatId = readAnyValue(data, "extra_push_chat_id", "chatID", "chatId", "chat_id"),
            peerUserId = readAnyValue(
                data,
                "extra_push_peer_user_id",
                "peerUserID",
                "peerUserId",
                "senderID",
                "otherUserID"
            ),
            streamId = readAnyValue(data, "extra_push_stream_id", "streamID", "streamId", "stream_id"),
            title = readAnyValue(data, "extra_push_title", "gcm.notification.title", "title"),
            body = readAnyValue(data, "extra_push_body", "gcm.notification.body", "body")
        )
    }

    private fun fromData(
        context: Context,
        data: Map<String, String>,
        titleHint: String,
        bodyHint: String
    ): SocialPushPayload? {
        if (data.isEmpty()) return null

        // A push with no type, event or kind value is classed as "other" rather than rejected.
        val type = normalizePushType(readAnyValue(data, "type", "event", "kind")).ifBlank { "other" }
        // Any type containing "call", such as "videocall", yields no payload.
        if (type.contains("call")) return null

        val currentUserId = AppSessionStore.resolveCurrentUserId(context)
        val targetUserId = resolveTargetUserId(data)
        // The push is dropped only when both IDs are known and differ, so a blank ID on either
        // side keeps it.
        if (targetUserId.isNotBlank() && currentUserId.isNotBlank() && targetUserId != currentUserId) {
            Log.d("TALRAVIA-SocialPush", "Ignoring push for another account targetUserId=$targetUserId currentUserId=$currentUserId")
            return null
        }

        val explicitChatId = readAnyValue(data, "chatID", "chatId", "chat_id")
        // For a private message without a chat ID, the ID is built from the current user and the
        // peer, and if either is unknown chatId stays blank.
        val chatId = if (type == "privatechatmessage" && explicitChatId.isBlank()) {
            val peerUserId = resolvePeerUserId(data, currentUserId, "")
            if (peerUserId.isNotBlank() && currentUserId.isNotBlank()) {
                buildPrivateChatId(currentUserId, peerUserId)
            } else {
                explicitChatId
            }
        } else {
            explicitChatId
        }
        // The peer is resolved a second time here, now with the final chatId.
        val peerUserId = resolvePeerUserId(data, currentUserId, chatId)
        val streamId = readAnyValue(data, "streamID", "streamId", "stream_id")
        val title = resolveSocialPushTitle(data, titleHint.trim())
        val body = localizedSocialBody(context, data, bodyHint.trim())

        if (type.isBlank() && title.isBlank() && body.isBlank()) return null

        return SocialPushPayload(
            type = type,
            targetUserId = targetUserId,
            chatId = chatId,
            peerUserId = peerUserId,
            streamId = streamId,
            title = title,
            body = body
        )
    }
}
