package ru.talravia.core.network

/** Ответ после запуска стрима. */
data class LiveStartResult(
    val streamId: String,
    val channelId: String?,
    val isActive: Boolean,
    val stream: LiveStream?,
)
