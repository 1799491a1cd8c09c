/*
 * Moves social push payloads in and out of Intent extras and turns raw push data maps into display
 * text and ids. The helpers read a string map by trying lists of alternative keys in order and
 * taking the first non-empty trimmed value, so senders that use different field names still
 * resolve. Body text falls back to locale-dependent defaults: Russian when the first configured
 * locale is "ru", English otherwise. Chat and peer ids rely on a two-user chat id of the form
 * "smaller-larger".
 */
package ru.talravia.app

import android.content.Context
import android.content.Intent

/**
 * The notifier uses this id to create the channel, post to it and pick which delivered
 * notifications to clear; changing it creates a new channel and leaves notifications on the old
 * one outside the clear filter.
 */
internal const val CHANNEL_ID_SOCIAL_UPDATES = "talravia_social_updates_v1"
private const val EXTRA_PUSH_BODY = "extra_push_body"
private const val EXTRA_PUSH_CHAT_ID = "extra_push_chat_id"
private const val EXTRA_PUSH_PEER_USER_ID = "extra_push_peer_user_id"
private const val EXTRA_PUSH_STREAM_ID = "extra_push_stream_id"
private const val EXTRA_PUSH_TARGET_USER_ID = "extra_push_target_user_id"
private const val EXTRA_PUSH_TITLE = "extra_push_title"
private const val EXTRA_PUSH_TYPE = "extra_push_type"
internal const val SOCIAL_PUSH_LOG_TAG = "TALRAVIA-SocialPush"

/**
 * Writes all seven payload fields under fixed extra keys and returns the same Intent, so the call
 * can sit inside a builder chain.
 */
fun Intent.putSocialPushPayload(payload: SocialPushPayload): Intent {
    return putExtra(EXTRA_PUSH_TYPE, payload.type)
        .putExtra(EXTRA_PUSH_TARGET_USER_ID, payload.targetUserId)
        .putExtra(EXTRA_PUSH_CHAT_ID, payload.chatId)
        .putExtra(EXTRA_PUSH_PEER_USER_ID, payload.peerUserId)
        .putExtra(EXTRA_PUSH_STREAM_ID, payload.streamId)
        .putExtra(EXTRA_PUSH_TITLE, payload.title)
        .putExtra(EXTRA_PUSH_BODY, payload.body)
}

/**
 * Hands the extras bundle to SocialPushParser to rebuild a payload; the bundle itself is null when
 * the Intent carries no extras.
 */
fun Intent.readSocialPushPayload(): SocialPushPayload? {
    return SocialPushParser.fromBundle(extras)
}

/**
 * Key order is priority order, because readAnyValue returns the first key with a non-empty value;
 * "targetUserID" wins over "recipientID" when both are set.
 */
internal val socialPushAccountKeys = listOf(
    "targetUserID",
    "recipientID",
    "calleeID",
    "toUserID",
    "accountUserID"
)

// Returns the first non-empty trimmed value among the given keys, or "".
internal fun readAnyValue(values: Map<String, String>, vararg keys: String): String {
    return keys.firstNotNullOfOrNull { key ->
        values[key]?.trim()?.takeIf { value -> value.isNotEmpty() }
    }.orEmpty()
}

internal fun isRussianPushLocale(context: Context): Boolean {
    // Only the first locale in the user's list counts, and if it is absent the null-safe equals
    // yields false, so English text is chosen.
    return context.resources.configuration.locales[0]?.language.equals("ru", ignoreCase = true)
}

internal fun localizedSocialBody(
    context: Context,
    data: Map<String, String>,
    fallbackBody: String
): String {
    // A non-blank body sent with the push always wins, so the local strings below are only a
    // fallback.
    if (fallbackBody.isNotBlank()) return fallbackBody
    val isRussian = isRussianPushLocale(context)
    val actor = readAnyValue(data, "senderUsername", "hostUsername", "username")
    val title = readAnyValue(data, "eventName", "eventTitle", "title")
    // The key is normalized first, so "Live-Started" and "live started" both match "live_started";
    // an absent or unknown key falls through to the generic "New notification" text.
    return when (normalizePushType(readAnyValue(data, "localizationKey", "localisationKey"))) {
        "live_started" -> when {
            actor.isNotBlank() && isRussian -> "$actor начал прямой эфир"
            actor.isNotBlank() -> "$actor started a live stream"
            isRussian -> "Начал(а) прямой эфир"
            else -> "Started a live stream"
        }
        "new_follower" -> if (isRussian) "Подписался на вас" else "Started following you"
        "new_event_participant" -> if (isRussian) "Присоединился к вашему событию" else "Joined your event"
        "new_post_like" -> if (isRussian) "Оценил ваш пост" else "Liked your post"
        "channel_deleted" -> if (isRussian) "Канал больше недоступен" else "Channel is no longer available"
        "new_comment" -> if (isRussian) "Оставил комментарий под вашим постом" else "Added comment to your post"
        "new_comment_like" -> if (isRussian) "Оценил ваш комментарий" else "Liked your comment"
        "follow_request" -> if (isRussian) "Отправил запрос на подписку" else "Sent follow request"
        "event_edited" -> when {
            actor.isNotBlank() && isRussian -> "$actor изменил мероприятие"
            actor.isNotBlank() -> "$actor edited event"
            isRussian -> "Изменил мероприятие"
            else -> "Edited event"
        }
        "invitation" -> if (title.isNotBlank() && isRussian) {
            "Приглашает вас на $title"
        } else if (title.isNotBlank()) {
            "Invites you to $title"
        } else if (isRussian) {
            "Приглашает вас на событие"
        } else {
            "Invites you to an event"
        }
        else -> if (isRussian) "Новое уведомление" else "New notification"
    }
}

// Lowercases and maps "-" and " " to "_" so key variants compare equal.
internal fun normalizePushType(raw: String): String {
    return raw.trim().lowercase().replace("-", "_").replace(" ", "_")
}

private val socialPushPeerKeys = listOf(
    "senderID",
    "otherUserID",
    "peerUserID",
    "fromUserID",
    "userID"
)

// Order-independent id for a two-user chat.
internal fun buildPrivateChatId(firstUserId: String, secondUserId: String): String {
    val first = firstUserId.trim()
    val second = secondUserId.trim()
    // Returns "" when either side is blank, so callers never build a half id such as "-u2".
    if (first.isEmpty() || second.isEmpty()) return ""
    // Plain string comparison orders the pair, so ("u2", "u1") and ("u1", "u2") both give "u1-u2".
    return if (first <= second) "$first-$second" else "$second-$first"
}

internal fun resolveSocialPushTitle(data: Map<String, String>, fallbackTitle: String): String {
    // A non-blank fallback title is used unchanged. Otherwise the first sender-like key is used,
    // and "TALRAVIA" only when none is present.
    return fallbackTitle.ifBlank {
        readAnyValue(
            data,
            "senderUsername",
            "hostUsername",
            "username",
            "callerName",
            "title"
        ).ifBlank { "TALRAVIA" }
    }
}

internal fun resolveTargetUserId(data: Map<String, String>): String {
    // The list is spread into the vararg and keeps its priority order.
    return readAnyValue(data, *socialPushAccountKeys.toTypedArray())
}

// Prefers an explicit peer id that is not the current user; otherwise takes
// the other half of a two-user chat id.
internal fun resolvePeerUserId(
    data: Map<String, String>,
    currentUserId: String,
    chatId: String
): String {
    val current = currentUserId.trim()
    // A key whose value equals the current user is skipped, so a push that echoes the user's own
    // id in "userID" does not make the user their own peer.
    val direct = socialPushPeerKeys.firstNotNullOfOrNull { key ->
        data[key].orEmpty().trim().takeIf { it.isNotEmpty() && it != current }
    }.orEmpty()
    // Without a hyphenated chat id or a known current user, only the explicit peer keys can supply
    // a result.
    if (!chatId.contains("-") || current.isBlank()) return direct
    val parts = chatId.split("-")
        .map { value -> value.trim() }
        .filter { value -> value.isNotEmpty() }
        .distinct()
    // With chatId "u1-u2" and current user "u2" this gives "u1". Ids that contain hyphens split
    // into more than two parts, and then the direct value is returned.
    return if (parts.size == 2 && parts.contains(current)) {
        parts.firstOrNull { value -> value != current } ?: direct
    } else {
        direct
    }
}
