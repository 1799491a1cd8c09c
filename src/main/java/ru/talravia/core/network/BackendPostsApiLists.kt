package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun BackendPostsApi.getUserPostsRequest(
    userId: String,
    pageIndex: Int,
    limit: Int,
): Result<UserPostsPage> = runCatching {
    val normalizedUserId = userId.trim()
    require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
    fetchPostsPage("/posts/user/list", JSONObject().put("userID", normalizedUserId), pageIndex, limit)
}

internal suspend fun BackendPostsApi.getRecommendedPostsRequest(
    pageIndex: Int,
    limit: Int,
): Result<UserPostsPage> = runCatching {
    fetchPostsPage("/posts/recommended", JSONObject(), pageIndex, limit)
}

internal suspend fun BackendPostsApi.getTopPostsByHashtagRequest(
    hashtag: String,
    pageIndex: Int,
    limit: Int,
): Result<UserPostsPage> = runCatching {
    fetchHashtagPostsPage("/hashtags/posts/top", hashtag, pageIndex, limit)
}

internal suspend fun BackendPostsApi.getRecentPostsByHashtagRequest(
    hashtag: String,
    pageIndex: Int,
    limit: Int,
): Result<UserPostsPage> = runCatching {
    fetchHashtagPostsPage("/hashtags/posts/recent", hashtag, pageIndex, limit)
}

internal suspend fun BackendPostsApi.getSavedPostsRequest(
    userId: String,
    pageIndex: Int,
    limit: Int,
): Result<UserPostsPage> = runCatching {
    val normalizedUserId = userId.trim()
    require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
    fetchPostsPage("/posts/saved/list", JSONObject().put("userID", normalizedUserId), pageIndex, limit)
}

/**
 * The top posts come as one list, not paged; count is clamped to 1..50.
 */
internal suspend fun BackendPostsApi.getTopPostsRequest(count: Int): Result<List<FeedPostPreview>> =
    runCatching {
        val root = postJson("/posts/top", JSONObject().put("count", count.coerceIn(1, 50)))
        root.optJSONArray("posts").toFeedPostPreviews()
    }

internal suspend fun BackendPostsApi.getPostLikesRequest(
    postId: String,
    pageIndex: Int,
    limit: Int,
): Result<PostLikesPage> = runCatching {
    val normalizedPostId = postId.trim()
    require(normalizedPostId.isNotEmpty()) { "Post ID is empty" }
    val safePage = pageIndex.coerceAtLeast(0)
    val root = postJson(
        "/posts/likes/list",
        JSONObject()
            .put("postID", normalizedPostId)
            .put("pageIndex", safePage)
            .put("limit", limit.coerceIn(1, 50)),
    )
    val arr = root.optJSONArray("users")
    val users = mutableListOf<PublicUserSummary>()
    if (arr != null) {
        for (i in 0 until arr.length()) {
            // Entries that are not objects, or that have no id, are skipped.
            arr.optJSONObject(i)?.toPublicUserSummary()?.let(users::add)
        }
    }
    PostLikesPage(
        users = users,
        pageIndex = root.optInt("pageIndex", safePage),
        isLastPageEmpty = root.optBoolean("isLastPageEmpty", users.isEmpty()),
    )
}

internal suspend fun BackendPostsApi.getPostCommentsRequest(
    postId: String,
    pageIndex: Int,
    limit: Int,
): Result<PostCommentsPage> = runCatching {
    val normalizedPostId = postId.trim()
    require(normalizedPostId.isNotEmpty()) { "Post ID is empty" }
    val safePage = pageIndex.coerceAtLeast(0)
    val root = postJson(
        "/posts/comments/list",
        JSONObject()
            .put("postID", normalizedPostId)
            .put("pageIndex", safePage)
            .put("limit", limit.coerceIn(1, 50)),
    )
    val arr = root.optJSONArray("comments")
    val comments = mutableListOf<PostCommentItem>()
    if (arr != null) {
        for (i in 0 until arr.length()) {
            // Entries without an id or sender are skipped.
            arr.optJSONObject(i)?.toPostCommentItem(normalizedPostId)?.let(comments::add)
        }
    }
    PostCommentsPage(
        comments = comments,
        pageIndex = root.optInt("pageIndex", safePage),
        isLastPageEmpty = root.optBoolean("isLastPageEmpty", comments.isEmpty()),
    )
}

/**
 * The hashtag is normalized as searchHashtags does, so "#Cats" asks for "cats"; a blank one gives
 * an empty last page without a request.
 */
private fun BackendPostsApi.fetchHashtagPostsPage(
    path: String,
    hashtag: String,
    pageIndex: Int,
    limit: Int,
): UserPostsPage {
    val normalizedHashtag = hashtag.trim().removePrefix("#").trim().lowercase()
    if (normalizedHashtag.isEmpty()) return UserPostsPage(emptyList(), 0, true)
    return fetchPostsPage(path, JSONObject().put("hashtag", normalizedHashtag), pageIndex, limit)
}

/**
 * Posts body plus pageIndex (negatives as 0) and limit (clamped to 1..50) to path and reads a page
 * of "posts"; missing page fields fall back to the requested index and to whether the page is
 * empty. Failures are thrown to the caller's runCatching.
 */
private fun BackendPostsApi.fetchPostsPage(
    path: String,
    body: JSONObject,
    pageIndex: Int,
    limit: Int,
): UserPostsPage {
    val safePage = pageIndex.coerceAtLeast(0)
    val root = postJson(path, body.put("pageIndex", safePage).put("limit", limit.coerceIn(1, 50)))
    val posts = root.optJSONArray("posts").toFeedPostPreviews()
    return UserPostsPage(
        posts = posts,
        pageIndex = root.optInt("pageIndex", safePage),
        isLastPageEmpty = root.optBoolean("isLastPageEmpty", posts.isEmpty()),
    )
}

/**
 * A non-2xx status throws; a blank body reads as an empty object.
 */
private fun BackendPostsApi.postJson(path: String, body: JSONObject): JSONObject {
    val request = Request.Builder()
        .url("${endpoints.apiBaseUrl}$path")
        .post(body.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()
    return client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
    }
}

/**
 * Entries that are not objects, or that toFeedPostPreview rejects, are skipped; a missing array
 * gives an empty list.
 */
private fun JSONArray?.toFeedPostPreviews(): List<FeedPostPreview> = buildList {
    if (this@toFeedPostPreviews == null) return@buildList
    for (i in 0 until length()) {
        optJSONObject(i)?.toFeedPostPreview()?.let(::add)
    }
}
