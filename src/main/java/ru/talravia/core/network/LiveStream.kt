package ru.talravia.core.network

/** Стрим с координатами. */
data class LiveStream(
    val id: String,
    val hostUserId: String,
    val hostUsername: String,
    val title: String,
    val channelId: String,
    val surface: String,
    val visibility: String,
    val latitude: Double,
    val longitude: Double,
    val viewersCount: Int,
    val startedAtMs: Long,
    val updatedAtMs: Long,
    val isActive: Boolean,
)
