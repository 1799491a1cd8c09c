/*
 * Requests the version policy from the backend on the IO dispatcher and maps its JSON to
 * AppVersionPolicy, filling blank or absent fields from AppVersionPolicy.Default. getVersionPolicy
 * returns any failure, such as a bad status, an I/O error or a JSON error, as a failed Result, and
 * fetchVersionPolicy rethrows it.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class BackendAppApi(
    private val backendEndpoints: BackendEndpoints,
    debug: Boolean,
) {
    private val client = NetworkFactory.createHttpClient(enableLogs = debug)

    suspend fun getVersionPolicy(platform: String = "android"): Result<AppVersionPolicy> = withContext(Dispatchers.IO) {
        runCatching {
            // A blank argument, such as "  ", still queries the android policy.
            val normalizedPlatform = platform.trim().ifEmpty { "android" }
            val request = Request.Builder()
                .url("${backendEndpoints.getApiBaseUrl()}/api/app/version-policy?platform=$normalizedPlatform")
                .get()
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // runCatching turns this exception into a failed Result, for example one
                    // carrying "HTTP 503".
                    error("HTTP ${response.code}")
                }
                // An empty body parses as {}, so every field takes its fallback instead of
                // failing.
                val body = response.body?.string().orEmpty().ifBlank { "{}" }
                JSONObject(body).toAppVersionPolicy()
            }
        }
    }

    /**
     * The app guard's form: the Android policy itself, with any failure thrown.
     */
    suspend fun fetchVersionPolicy(): AppVersionPolicy = getVersionPolicy().getOrThrow()
}

private fun JSONObject.toAppVersionPolicy(): AppVersionPolicy {
    val default = AppVersionPolicy.Default
    val minSupportedVersion = optString("minSupportedVersion").trim().ifEmpty { default.minSupportedVersion }
    // A missing latestVersion falls back to the parsed minimum, not to the default's
    // latestVersion.
    val latestVersion = optString("latestVersion").trim().ifEmpty { minSupportedVersion }

    // minBuild is read only when minSupportedBuild is absent.
    val minBuildRaw = opt("minSupportedBuild") ?: opt("minBuild")
    val minSupportedBuild = parseIntLikeValue(minBuildRaw, default.minSupportedBuild)
    val latestBuild = parseIntLikeValue(opt("latestBuild"), minSupportedBuild)

    val forceUpdateRaw = opt("forceUpdate")
    // For example, "TRUE", " 1 " and 2 give true, while "yes" gives false.
    val forceUpdate = when (forceUpdateRaw) {
        is Boolean -> forceUpdateRaw
        is Number -> forceUpdateRaw.toInt() != 0
        is String -> forceUpdateRaw.trim().equals("true", ignoreCase = true) || forceUpdateRaw.trim() == "1"
        else -> default.forceUpdate
    }

    // latestBuild is raised to the unclamped minimum, so min 10 with latest 7 yields 10. The link
    // is read from the key updateURL.
    return AppVersionPolicy(
        minSupportedVersion = minSupportedVersion,
        latestVersion = latestVersion,
        minSupportedBuild = minSupportedBuild.coerceAtLeast(0),
        latestBuild = latestBuild.coerceAtLeast(minSupportedBuild),
        forceUpdate = forceUpdate,
        updateUrl = optString("updateURL").trim().ifEmpty { null },
        title = optString("title").trim().ifEmpty { default.title },
        message = optString("message").trim().ifEmpty { default.message },
    )
}

// Numbers are taken as is; strings are read up to the first non-digit character.
private fun parseIntLikeValue(rawValue: Any?, fallback: Int): Int {
    if (rawValue is Number) return rawValue.toInt()
    val raw = rawValue?.toString()?.trim().orEmpty()
    if (raw.isEmpty()) return fallback
    // "12b" gives 12, while "v12", "-3" and digit runs too long for Int give the fallback.
    val digits = raw.takeWhile { it.isDigit() }
    return digits.toIntOrNull() ?: fallback
}
