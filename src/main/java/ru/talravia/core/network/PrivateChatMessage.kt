/*
 * Holds one private chat message as an immutable value, with media, document, location, forward
 * and reply details that fall back to null, empty or zero when a caller leaves them out.
 */
package ru.talravia.core.network

import ru.talravia.app.ParsedReplyPayload

/**
 * As a data class it compares by every field, so a copy() that changes any value, such as text or
 * isEdited, is unequal to the original despite sharing its id.
 */
data class PrivateChatMessage(
    val id: String,
    val chatId: String,
    val senderId: String,
    val recipientId: String?,
    val type: String,
    val text: String,
    val createdAtMs: Long,
    val imageUrl: String?,
    val videoUrl: String?,
    val audioUrl: String?,
    val audioDurationSec: Double? = null,
    val mediaUrls: List<String> = emptyList(),
    val documentUrl: String? = null,
    val documentName: String? = null,
    val documentMimeType: String? = null,
    val documentSizeBytes: Long? = null,
    val locationName: String? = null,
    val locationLatitude: String? = null,
    val locationLongitude: String? = null,
    val eventId: String? = null,
    val storyId: String? = null,
    val postId: String? = null,
    val viewsCount: Int = 0,
    val reactions: Map<String, String> = emptyMap(),
    val forwardedFromType: String? = null,
    val forwardedFromId: String? = null,
    val forwardedFromName: String? = null,
    val forwardedFromVerified: Boolean = false,
    val isEdited: Boolean = false,
    val replyTo: ParsedReplyPayload? = null,
)
