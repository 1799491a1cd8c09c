package ru.talravia.app

data class SocialPushPayload(
    val type: String,
    val targetUserId: String,
    val chatId: String,
    val peerUserId: String,
    val streamId: String,
    val title: String,
    val body: String
) {
    /** The user who sent a message push: its peer. */
    val senderUserId: String get() = peerUserId

    /**
     * Returns null for a blank user; for user " 42 " a group chat "abc" routes to
     * "chat/group/42/abc".
     */
    fun navigationRoute(currentUserId: String): String? {
        val normalizedUserId = currentUserId.trim()
        if (normalizedUserId.isEmpty()) return null
        return when (type) {
            "privatechatmessage" -> {
                // A private chat route needs both chatId and peerUserId; otherwise it falls back
                // to notifications.
                if (chatId.isNotBlank() && peerUserId.isNotBlank()) {
                    "chat/private/$normalizedUserId/$chatId/$peerUserId"
                } else {
                    "notifications/$normalizedUserId"
                }
            }

            "groupchatmessage" -> {
                if (chatId.isBlank()) {
                    "notifications/$normalizedUserId"
                } else {
                    "chat/group/$normalizedUserId/$chatId"
                }
            }

            // A "message" push with a sender is left to MainActivity, which opens the chat with it.
            "message" -> if (peerUserId.isBlank()) "notifications/$normalizedUserId" else null

            else -> "notifications/$normalizedUserId"
        }
    }
}
