/*
 * Wraps the backend's notification and follow-request endpoints for one user. Each call trims and
 * checks its IDs, posts a JSON body on Dispatchers.IO through one client shared by the instance,
 * and returns a Result, with every exception caught by runCatching. A non-2xx reply becomes an
 * "HTTP code: body" error. A blank success body is parsed as "{}", so missing fields fall back to
 * defaults. Confirming and deleting follow requests share performFollowRequestMutation and differ
 * only by endpoint path, and the Follower variants turn that Result into a plain Boolean.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class BackendNotificationsApi(
    private val endpoints: BackendEndpoints,
    enableLogs: Boolean
) {
    /**
     * Built once for each instance, with logging set by enableLogs, and reused by every request
     * below.
     */
    private val client = NetworkFactory.createHttpClient(enableLogs)
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Requests one page of notifications. A pageIndex below 0 is sent as 0 and limit is clamped to
     * 1..50, so a limit of 100 is sent as 50 and a limit of 0 is sent as 1.
     */
    suspend fun getNotifications(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 20
    ): Result<AppNotificationsPage> = withContext(Dispatchers.IO) {
        runCatching {
            val trimmedUserId = userId.trim()
            require(trimmedUserId.isNotEmpty()) { "User ID is empty" }
            val body = JSONObject()
                .put("userID", trimmedUserId)
                .put("pageIndex", pageIndex.coerceAtLeast(0))
                .put("limit", limit.coerceIn(1, 50))
            val request = Request.Builder()
                .url(endpoints.apiBaseUrl + "/notifications/list")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            // A response body can be read only once. The error branch reads it and then throws, so
            // the success path below can still read it; use closes the response on both paths.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    val message = response.body?.string().orEmpty()
                    error("HTTP ${response.code}: $message")
                }
                val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                val arr = json.optJSONArray("notifications")
                // Array entries that are not objects, or that toAppNotificationItem rejects, are
                // skipped without error, so a page can hold fewer items than the server sent.
                val items = buildList {
                    if (arr != null) {
                        for (index in 0 until arr.length()) {
                            val item = arr.optJSONObject(index)?.toAppNotificationItem()
                            if (item != null) add(item)
                        }
                    }
                }
                // If the server leaves out pageIndex, the clamped requested index is returned. If
                // it leaves out isLastPageEmpty, an empty parsed list counts as the last page. For
                // example, a request for page 3 answered with no fields and no items gives
                // pageIndex 3 and isLastPageEmpty true.
                AppNotificationsPage(
                    notifications = items,
                    pageIndex = json.optInt("pageIndex", pageIndex.coerceAtLeast(0)),
                    isLastPageEmpty = json.optBoolean("isLastPageEmpty", items.isEmpty())
                )
            }
        }
    }

    /**
     * Success carries the server's "ok" flag. A 2xx reply without "ok" gives
     * Result.success(false), so callers must check the value and not only isSuccess.
     */
    suspend fun deleteNotification(userId: String, notificationId: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            runCatching {
                val trimmedUserId = userId.trim()
                val trimmedNotificationId = notificationId.trim()
                require(trimmedUserId.isNotEmpty()) { "User ID is empty" }
                require(trimmedNotificationId.isNotEmpty()) { "Notification ID is empty" }
                val body = JSONObject()
                    .put("userID", trimmedUserId)
                    .put("notificationID", trimmedNotificationId)
                val request = Request.Builder()
                    .url(endpoints.apiBaseUrl + "/notifications/delete")
                    .post(body.toString().toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        val message = response.body?.string().orEmpty()
                        error("HTTP ${response.code}: $message")
                    }
                    val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                    json.optBoolean("ok", false)
                }
            }
        }

    /**
     * Posts only the trimmed user ID to /notifications/read and reports the "ok" flag the same way
     * deleteNotification does.
     */
    suspend fun readNotifications(userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val trimmedUserId = userId.trim()
            require(trimmedUserId.isNotEmpty()) { "User ID is empty" }
            val body = JSONObject().put("userID", trimmedUserId)
            val request = Request.Builder()
                .url(endpoints.apiBaseUrl + "/notifications/read")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    val message = response.body?.string().orEmpty()
                    error("HTTP ${response.code}: $message")
                }
                val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                json.optBoolean("ok", false)
            }
        }
    }

    /**
     * Fetches the badge counters in one request. A missing field reads as 0, or as false for
     * isProfileClosed.
     */
    suspend fun getCounters(userId: String): Result<AppNotificationCounters> = withContext(Dispatchers.IO) {
        runCatching {
            val trimmedUserId = userId.trim()
            require(trimmedUserId.isNotEmpty()) { "User ID is empty" }
            val body = JSONObject().put("userID", trimmedUserId)
            val request = Request.Builder()
                .url(endpoints.apiBaseUrl + "/notifications/counters")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    val message = response.body?.string().orEmpty()
                    error("HTTP ${response.code}: $message")
                }
                val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                // Negative counts are clamped to 0, so "unreadChats": -2 becomes 0.
                AppNotificationCounters(
                    notifications = json.optInt("notifications", 0).coerceAtLeast(0),
                    followRequests = json.optInt("followRequests", 0).coerceAtLeast(0),
                    unreadChats = json.optInt("unreadChats", 0).coerceAtLeast(0),
                    isProfileClosed = json.optBoolean("isProfileClosed", false),
                    appBadge = json.optInt("appBadge", 0).coerceAtLeast(0)
                )
            }
        }
    }

    /**
     * Uses the same paging clamps and fallbacks as getNotifications, but reads the list from
     * "users" and parses each entry with toPublicUserSummaryFromFollowRequests.
     */
    suspend fun getFollowRequests(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 20
    ): Result<FollowRequestsPage> = withContext(Dispatchers.IO) {
        runCatching {
            val trimmedUserId = userId.trim()
            require(trimmedUserId.isNotEmpty()) { "User ID is empty" }
            val body = JSONObject()
                .put("userID", trimmedUserId)
                .put("pageIndex", pageIndex.coerceAtLeast(0))
                .put("limit", limit.coerceIn(1, 50))
            val request = Request.Builder()
                .url(endpoints.apiBaseUrl + "/users/follow-requests/list")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    val message = response.body?.string().orEmpty()
                    error("HTTP ${response.code}: $message")
                }
                val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                val arr = json.optJSONArray("users")
                // Entries with no usable id come back null from the parser and are dropped here.
                val users = buildList {
                    if (arr != null) {
                        for (index in 0 until arr.length()) {
                            val item = arr.optJSONObject(index)?.toPublicUserSummaryFromFollowRequests()
                            if (item != null) add(item)
                        }
                    }
                }
                FollowRequestsPage(
                    users = users,
                    pageIndex = json.optInt("pageIndex", pageIndex.coerceAtLeast(0)),
                    isLastPageEmpty = json.optBoolean("isLastPageEmpty", users.isEmpty())
                )
            }
        }
    }

    /**
     * Both this and deleteFollowRequest return success(false) when a 2xx reply has no "ok": true.
     */
    suspend fun confirmFollowRequest(currentUserId: String, targetUserId: String): Result<Boolean> =
        performFollowRequestMutation("/users/follow/confirm-request", currentUserId, targetUserId)

    suspend fun deleteFollowRequest(currentUserId: String, targetUserId: String): Result<Boolean> =
        performFollowRequestMutation("/users/follow/delete-request", currentUserId, targetUserId)

    /**
     * The follow-requests list's form of confirmFollowRequest. The access token is not sent, as no
     * request here carries one; a failed request reads as false.
     */
    suspend fun confirmFollowerRequest(accessToken: String, userId: String, requesterUserId: String): Boolean =
        confirmFollowRequest(userId, requesterUserId).getOrDefault(false)

    /**
     * The follow-requests list's form of deleteFollowRequest, read the same way.
     */
    suspend fun deleteFollowerRequest(accessToken: String, userId: String, requesterUserId: String): Boolean =
        deleteFollowRequest(userId, requesterUserId).getOrDefault(false)

    /**
     * Both IDs are trimmed and must be non-empty. The endpoint is appended directly to apiBaseUrl,
     * so it must start with "/".
     */
    private suspend fun performFollowRequestMutation(
        endpoint: String,
        currentUserId: String,
        targetUserId: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val trimmedCurrentUserId = currentUserId.trim()
            val trimmedTargetUserId = targetUserId.trim()
            require(trimmedCurrentUserId.isNotEmpty()) { "Current user ID is empty" }
            require(trimmedTargetUserId.isNotEmpty()) { "Target user ID is empty" }
            val body = JSONObject()
                .put("currentUserID", trimmedCurrentUserId)
                .put("targetUserID", trimmedTargetUserId)
            val request = Request.Builder()
                .url(endpoints.apiBaseUrl + endpoint)
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    val message = response.body?.string().orEmpty()
                    error("HTTP ${response.code}: $message")
                }
                val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                // The mutation counts as applied only when the reply says "ok": true.
                json.optBoolean("ok", false)
            }
        }
    }
}
