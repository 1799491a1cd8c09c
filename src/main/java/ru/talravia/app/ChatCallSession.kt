package ru.talravia.app

/** Активная сессия аудио/видеозвонка в чате. */
data class ChatCallSession(
    val chatId: String,
    val callId: String,
    val channelId: String,
    val callerId: String,
    val calleeId: String,
    val isOutgoing: Boolean,
    val isVideo: Boolean,
    val peerDisplayName: String,
    val peerAvatarUrl: String?,
    val isGroupChat: Boolean,
)
