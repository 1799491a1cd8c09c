/*
 * Wraps the backend's post endpoints as suspend calls: feeds, hashtag pages and search, likes,
 * saves, comments, edits, deletion, and creating posts and stories. Each instance builds one
 * OkHttpClient and keeps it next to the endpoint set and a JSON media type, all internal so
 * request functions in this module can share them. Media goes up in two steps: uploadSignedMedia
 * asks signStorageUpload for a signed upload URL, then PUTs the raw bytes to that URL and returns
 * the public URL. storageExtensionFor turns a MIME type into a file extension.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every public call switches to Dispatchers.IO and hands off to a request function that reads this
 * instance (an extension, or a top-level function taking it). Failures arrive as a failed Result
 * rather than as a thrown exception.
 */
class BackendPostsApi(
    internal val endpoints: BackendEndpoints,
    enableLogs: Boolean
) {
    /**
     * Built once per instance, so every request made through this API shares one client;
     * enableLogs is only passed to the factory.
     */
    internal val client: OkHttpClient = NetworkFactory.createHttpClient(enableLogs)
    /**
     * Parsed once per instance rather than on every request.
     */
    internal val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun getUserPosts(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 20
    ): Result<UserPostsPage> = withContext(Dispatchers.IO) {
        getUserPostsRequest(userId, pageIndex, limit)
    }

    suspend fun getTopPosts(
        count: Int = 20
    ): Result<List<FeedPostPreview>> = withContext(Dispatchers.IO) {
        getTopPostsRequest(count)
    }

    suspend fun getFeedPostsByUsers(
        authorIds: List<String>,
        days: Int = 5
    ): Result<List<FeedPostPreview>> = withContext(Dispatchers.IO) {
        // Inside withContext, plain `this` is the CoroutineScope, so the API has to be named
        // explicitly. With three arguments, this call resolves to the top-level function that
        // takes the API, not to this two-argument member.
        getFeedPostsByUsers(this@BackendPostsApi, authorIds, days)
    }

    suspend fun getRecommendedPosts(
        pageIndex: Int = 0,
        limit: Int = 20
    ): Result<UserPostsPage> = withContext(Dispatchers.IO) {
        getRecommendedPostsRequest(pageIndex, limit)
    }

    /**
     * Hashtag pages default to 30 items, while user and recommended pages default to 20.
     */
    suspend fun getTopPostsByHashtag(
        hashtag: String,
        pageIndex: Int = 0,
        limit: Int = 30
    ): Result<UserPostsPage> = withContext(Dispatchers.IO) {
        getTopPostsByHashtagRequest(hashtag, pageIndex, limit)
    }

    suspend fun getRecentPostsByHashtag(
        hashtag: String,
        pageIndex: Int = 0,
        limit: Int = 30
    ): Result<UserPostsPage> = withContext(Dispatchers.IO) {
        getRecentPostsByHashtagRequest(hashtag, pageIndex, limit)
    }

    suspend fun searchHashtags(
        part: String,
        pageIndex: Int = 0,
        limit: Int = 30
    ): Result<HashtagsSearchPage> = withContext(Dispatchers.IO) {
        searchHashtagsRequest(part, pageIndex, limit)
    }

    suspend fun getSavedPosts(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 20
    ): Result<UserPostsPage> = withContext(Dispatchers.IO) {
        getSavedPostsRequest(userId, pageIndex, limit)
    }

    suspend fun getFeedPostStates(userId: String, postIds: List<String>): Result<FeedPostStates> =
        withContext(Dispatchers.IO) {
            getFeedPostStates(this@BackendPostsApi, userId, postIds)
        }

    /**
     * A success can still hold null, so callers must handle both a failed Result and an empty
     * value.
     */
    suspend fun getPost(postId: String): Result<FeedPostPreview?> = withContext(Dispatchers.IO) {
        getPost(this@BackendPostsApi, postId)
    }

    suspend fun likePost(postId: String, userId: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            likePostRequest(postId, userId)
        }

    suspend fun unlikePost(postId: String, userId: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            unlikePostRequest(postId, userId)
        }

    suspend fun savePost(postId: String, userId: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            savePostRequest(postId, userId)
        }

    suspend fun unsavePost(postId: String, userId: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            unsavePostRequest(postId, userId)
        }

    suspend fun updatePostDescription(
        postId: String,
        userId: String,
        description: String
    ): Result<Boolean> =
        withContext(Dispatchers.IO) {
            updatePostDescriptionRequest(postId, userId, description)
        }

    suspend fun deletePost(postId: String, userId: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            // Same pattern as getFeedPostsByUsers: the extra first argument selects the top-level
            // function, not this member.
            deletePost(this@BackendPostsApi, postId, userId)
        }

    suspend fun addComment(
        postId: String,
        userId: String,
        text: String,
        chatId: String? = null,
        replyPreview: CommentReplyPreview? = null
    ): Result<Boolean> =
        withContext(Dispatchers.IO) {
            // chatId and replyPreview stay null for a plain comment.
            addCommentRequest(postId, userId, text, chatId, replyPreview)
        }

    suspend fun getPostLikes(
        postId: String,
        pageIndex: Int = 0,
        limit: Int = 30
    ): Result<PostLikesPage> =
        withContext(Dispatchers.IO) {
            getPostLikesRequest(postId, pageIndex, limit)
        }

    suspend fun getPostComments(
        postId: String,
        pageIndex: Int = 0,
        limit: Int = 20
    ): Result<PostCommentsPage> =
        withContext(Dispatchers.IO) {
            getPostCommentsRequest(postId, pageIndex, limit)
        }

    suspend fun uploadPostMedia(
        userId: String,
        postId: String,
        kind: String,
        payloadBytes: ByteArray,
        contentType: String
    ): Result<String> = withContext(Dispatchers.IO) {
        uploadPostMediaRequest(userId, postId, kind, payloadBytes, contentType)
    }

    suspend fun createPost(
        postId: String,
        userId: String,
        description: String,
        mediaUrls: List<String>,
        mediaTypes: String,
        miniatureImageUrl: String,
        compressedMiniatureImageUrl: String,
        locationName: String? = null,
        locationLatitude: Double? = null,
        locationLongitude: Double? = null
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // Named arguments keep the several String parameters from being swapped by position.
        createPostRequest(
            postId = postId,
            userId = userId,
            description = description,
            mediaUrls = mediaUrls,
            mediaTypes = mediaTypes,
            miniatureImageUrl = miniatureImageUrl,
            compressedMiniatureImageUrl = compressedMiniatureImageUrl,
            locationName = locationName,
            locationLatitude = locationLatitude,
            locationLongitude = locationLongitude
        )
    }

    /**
     * privacy defaults to "profileStory" when the caller gives no value.
     */
    suspend fun createStory(
        storyId: String,
        userId: String,
        mediaUrl: String,
        thumbnailImageUrl: String,
        type: String,
        privacy: String = "profileStory",
        caption: String? = null,
        eventId: String? = null,
        locationName: String? = null,
        locationLatitude: Double? = null,
        locationLongitude: Double? = null
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        createStoryRequest(
            storyId = storyId,
            userId = userId,
            mediaUrl = mediaUrl,
            thumbnailImageUrl = thumbnailImageUrl,
            type = type,
            privacy = privacy,
            caption = caption,
            eventId = eventId,
            locationName = locationName,
            locationLatitude = locationLatitude,
            locationLongitude = locationLongitude
        )
    }

    internal fun storageExtensionFor(contentType: String): String {
        // Trimming and lowercasing first lets " Image/PNG " match and map to "png". A type with
        // parameters, such as "image/jpeg; q=1", matches no branch and maps to "bin".
        val normalized = contentType.trim().lowercase()
        return when (normalized) {
            "image/jpeg", "image/jpg" -> "jpg"
            "image/png" -> "png"
            "image/webp" -> "webp"
            "image/heic", "image/heif" -> "heic"
            "video/mp4" -> "mp4"
            "video/quicktime" -> "mov"
            "video/webm" -> "webm"
            "audio/mpeg" -> "mp3"
            "audio/mp4", "audio/m4a", "audio/ogg" -> if (normalized.endsWith("ogg")) "ogg" else "m4a"
            else -> "bin"
        }
    }

    // Uploads the bytes to a signed storage URL and returns the public URL of the stored file.
    internal suspend fun uploadSignedMedia(
        path: String,
        payloadBytes: ByteArray,
        contentType: String
    ): String {
        // getOrThrow rethrows a signing failure, so no PUT is sent. Unlike the public calls, this
        // method reports errors by throwing, not through a Result.
        val signed = signStorageUpload(path, contentType).getOrThrow()
        // toMediaType throws IllegalArgumentException on a malformed contentType. The same string
        // is also sent as the Content-Type header, so the signed URL and the upload state the same
        // type.
        val body = payloadBytes.toRequestBody(contentType.toMediaType())
        val request = Request.Builder()
            .url(signed.uploadUrl)
            .put(body)
            .addHeader("Content-Type", contentType)
            .build()

        // execute() blocks the current thread, and this method does not switch dispatcher for it,
        // so it runs in whatever context the caller gives. use closes the response even when the
        // status check throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Any non-2xx status, for example 403 from a rejected signature, ends the upload
                // with an IllegalStateException that names the code.
                error("Signed media upload failed: HTTP ${response.code}")
            }
        }

        // This is the public URL from the signing response, not anything read from the PUT
        // response. It is returned only after the upload succeeds.
        return signed.publicUrl
    }

    /**
     * Signing is a separate request that runs on Dispatchers.IO and returns a Result, which
     * uploadSignedMedia unwraps.
     */
    private suspend fun signStorageUpload(path: String, contentType: String): Result<PostStorageSignedUpload> =
        withContext(Dispatchers.IO) {
            signStorageUploadRequest(path, contentType)
        }
}
