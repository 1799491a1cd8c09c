/*
 * BackendReelsApi is the client for a reels backend. Each public suspend method switches to
 * Dispatchers.IO and hands off to an internal extension function, which builds and runs the HTTP
 * call and reports the outcome as a Result instead of throwing. The endpoints, the shared
 * OkHttpClient and the JSON media type are internal so that those extension functions can reuse
 * them. getReelFeedItemResolved adds fallbacks on top of getReelFeedItem: first a direct lookup,
 * then a normalized ID, then sync-post calls over candidate post IDs.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

class BackendReelsApi(
    internal val endpoints: BackendEndpoints,
    enableLogs: Boolean
) {
    /**
     * One client is built per instance and reused by every request, and enableLogs is used only
     * here.
     */
    internal val client: OkHttpClient = NetworkFactory.createHttpClient(enableLogs)
    internal val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun getReel(reelId: String, userId: String? = null): Result<ReelPlayback> = withContext(Dispatchers.IO) {

        getReelBody(reelId, userId)
    }

    suspend fun getReelFeedItem(reelId: String, userId: String? = null): Result<ReelFeedItem> =
        withContext(Dispatchers.IO) { getReelFeedItemBody(reelId, userId) }

    /**
     * [getReelFeedItem], затем повторы при 404 для ID поста: нормализованный ID, затем sync по кандидатам postId.
     */
    suspend fun getReelFeedItemResolved(
        postId: String,
        userId: String? = null,
    ): Result<ReelFeedItem> {
        // Trimming comes before the empty check, so whitespace-only input fails at once without
        // any network call.
        val input = postId.trim()
        if (input.isEmpty()) return Result.failure(IllegalArgumentException("Reel ID is empty"))
        val firstAttempt = getReelFeedItem(input, userId)
        if (firstAttempt.isSuccess) return firstAttempt
        val firstError = firstAttempt.exceptionOrNull()
        // Fallbacks run only when looksLikePostId accepts the input and isHttp404 holds for the
        // first failure; any other error comes back unchanged.
        if (!looksLikePostId(input) || !isHttp404(firstError)) return firstAttempt
        val normalized = normalizeReelIdFromPostId(input)
        // The normalized ID is retried only when it differs, which avoids a duplicate request, and
        // a failure there that is not a 404 ends the search.
        if (normalized != input) {
            val byNormalizedId = getReelFeedItem(normalized, userId)
            if (byNormalizedId.isSuccess) return byNormalizedId
            if (!isHttp404(byNormalizedId.exceptionOrNull())) return byNormalizedId
        }
        // Only the most recent sync failure is kept; earlier ones are overwritten.
        var lastSyncError: Throwable? = null
        for (postCandidate in buildPostIdCandidatesForReelLookup(input)) {
            // Sync is requested with renderVideo set to false here, unlike the public default of
            // true.
            val synced = syncReelFromPost(postCandidate, renderVideo = false)
            val syncedReelId = synced.getOrNull()?.reelId?.trim().orEmpty()
            if (syncedReelId.isNotEmpty()) {
                // The first candidate that yields a non-empty reel ID wins, and its lookup result
                // is returned as is, even on failure, without trying the remaining candidates.
                return getReelFeedItem(syncedReelId, userId)
            }
            synced.exceptionOrNull()?.let { lastSyncError = it }
        }
        // Errors are chosen in this order: the last sync error, then the first lookup error, then
        // a generic IllegalStateException.
        return Result.failure(lastSyncError ?: firstError ?: IllegalStateException("Reel sync failed: empty reelID"))
    }

    /**
     * Syncs a reel from a post; the result carries the reel ID.
     */
    suspend fun syncReelFromPost(postId: String, renderVideo: Boolean = true): Result<ReelSyncFromPostResult> =
        withContext(Dispatchers.IO) { syncReelFromPostRequest(postId, renderVideo) }

    /**
     * The public order of userId first is rearranged for getFeedBody, and the first page defaults
     * to index 0 with 15 items.
     */
    suspend fun getFeed(userId: String, pageIndex: Int = 0, limit: Int = 15): Result<ReelsFeedPage> =
        withContext(Dispatchers.IO) { getFeedBody(pageIndex, limit, userId) }

    suspend fun toggleLike(reelId: String, userId: String): Result<ReelLikeState> = withContext(Dispatchers.IO) {

        toggleLikeRequest(reelId, userId)
    }

    suspend fun toggleSave(reelId: String, userId: String): Result<ReelSaveState> =
        withContext(Dispatchers.IO) { toggleSaveRequest(reelId, userId) }

    suspend fun report(id: String, userId: String, reason: String? = null): Result<Boolean> =
        withContext(Dispatchers.IO) { reportRequest(id, userId, reason) }

    suspend fun setPreference(reelId: String, userId: String, preference: String): Result<Boolean> =
        withContext(Dispatchers.IO) { setPreferenceRequest(reelId, userId, preference) }

    /** Удаление рилса по ID через бэкенд. */
    suspend fun deleteReel(id: String, userId: String): Result<Boolean> =
        withContext(Dispatchers.IO) { deleteReelBody(id, userId) }

    suspend fun markViewed(reelId: String, userId: String): Result<Boolean> =
        withContext(Dispatchers.IO) { markViewedRequest(reelId, userId) }

}
