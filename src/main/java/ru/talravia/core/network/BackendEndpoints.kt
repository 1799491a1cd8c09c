package ru.talravia.core.network

/**
 * These are plain strings, and nothing here checks their format or trailing slashes.
 */
data class BackendEndpoints(
    @get:JvmName("apiBaseUrl")
    val apiBaseUrl: String,
    val liveWebSocketBaseUrl: String,
    val publicWebBaseUrl: String,
) {
    /** Java-style name that many callers use for [apiBaseUrl]. */
    fun getApiBaseUrl(): String = apiBaseUrl

    /** Calls go through the same base as the rest of the API. */
    val gatewayUrl: String get() = apiBaseUrl

    companion object {
        /** Used where the build names no endpoint: the backend on this machine. */
        const val DEFAULT_PRIMARY_ENDPOINT = "http://127.0.0.1:8080"

        /** The endpoints resolved at start; clients made outside the start's composition use these. */
        @Volatile
        var active: BackendEndpoints = fromRaw(DEFAULT_PRIMARY_ENDPOINT)

        /**
         * [raw] is a comma-separated list of base URLs; the first non-blank entry is the primary one,
         * which serves the API, the live socket (under /live/ws) and the public links.
         */
        fun fromRaw(raw: String): BackendEndpoints {
            val primary = raw.split(',').map { it.trim() }.firstOrNull { it.isNotEmpty() }?.normalizeUrl()
                ?: DEFAULT_PRIMARY_ENDPOINT
            return BackendEndpoints(primary, "$primary/live/ws", primary)
        }
    }
}

/** Trims the URL and its trailing slashes; a URL with no scheme gets https://. */
fun String.normalizeUrl(): String {
    val trimmed = trim().trimEnd('/')
    return if ("://" in trimmed) trimmed else "https://$trimmed"
}
