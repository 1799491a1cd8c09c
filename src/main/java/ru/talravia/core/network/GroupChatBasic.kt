package ru.talravia.core.network

/** Краткие данные группы. */
data class GroupChatBasic(
    val chatId: String,
    val name: String,
    val chatType: String,
    val usersIds: List<String>,
    val adminId: String?,
    val imageUrl: String?,
    val onlyAdminCanPost: Boolean,
    val isBlocked: Boolean,
    /** Публичный @username канала. */
    val channelUsername: String? = null,
    /** Разрешены ли комментарии в канале. */
    val commentsEnabled: Boolean = true,
    /** Необязательное описание канала. */
    val description: String? = null,
)
