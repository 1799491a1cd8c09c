package ru.talravia.core.network

/**
 * These are plain strings, and nothing here checks their format or trailing slashes.
 */
data class BackendEndpoints(
    val apiBaseUrl: String,
    val liveWebSocketBaseUrl: String,
    val publicWebBaseUrl: String,
)
