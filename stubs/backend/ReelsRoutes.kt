// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

import org.json.JSONObject

/**
 * The reel made from a video post (`reel_post_<postId>`, the id the app derives), made on first
 * use. A reel with a source post shares the post's likes, saves and comments.
 */
internal fun State.reelForPost(post: Post): Pair<Reel, Boolean> {
    val id = "reel_post_" + post.id.replace(Regex("[^a-zA-Z0-9_-]"), "_")
    reels[id]?.let { return it to false }
    val reel = Reel(id, post.authorId, post.id, post.created)
    reel.description = post.description
    reel.videoUrl = post.videoUrl.orEmpty()
    reel.previewImage = post.compressedMiniature.ifBlank { post.miniature }
    reels[id] = reel
    return reel to true
}

/** Reels under `/api/reels`: the feed, one reel, likes, saves, views, preferences, reports. */
internal fun Routes.reels(state: State) {
    fun sourcePost(reel: Reel): Post? = reel.sourcePostId?.let { state.posts[it] }

    fun likesOf(reel: Reel): MutableSet<String> = sourcePost(reel)?.likes ?: reel.likes

    fun isSaved(reel: Reel, userId: String): Boolean =
        sourcePost(reel)?.let { it.id in state.saved[userId].orEmpty() } ?: (userId in reel.saves)

    fun reelJson(reel: Reel, viewer: String): JSONObject = obj(
        "id" to reel.id,
        "userID" to reel.userId,
        "videoUrl" to reel.videoUrl,
        "sourcePostID" to reel.sourcePostId,
        "description" to reel.description,
        "createdAt" to iso(reel.created),
        "likesCount" to likesOf(reel).size,
        "commentsCount" to (sourcePost(reel)?.comments?.size ?: 0),
        "viewsCount" to reel.viewers.size,
        "previewImage" to reel.previewImage.ifBlank { null },
        "viewerState" to obj(
            "liked" to (viewer in likesOf(reel)),
            "saved" to isSaved(reel, viewer),
            "followingAuthor" to state.isFollowing(viewer, reel.userId),
        ),
    )

    fun needReel(call: Call): Reel = state.reels[call.params.first()] ?: throw HttpError(404, "reel_not_found")

    on("/api/reels/feed") { call ->
        val viewer = call.str("userID")
        val reels = state.reels.values
            .filter { state.users[it.userId]?.isBanned != true && it.preferences[viewer] != "not_interested" }
            .filter { viewer.isEmpty() || (!state.eitherBlocked(viewer, it.userId) && state.canView(viewer, it.userId)) }
            .sortedByDescending { it.created }
        call.page(reels, 15, "reels") { reelJson(it, viewer) }
    }

    on("/api/reels/sync-post") { call ->
        val post = state.posts[call.need("postID")] ?: return@on json(obj("ok" to false, "reason" to "post_not_found"))
        if (post.videoUrl == null) return@on json(obj("ok" to false, "reason" to "post_has_no_video"))
        val (reel, created) = state.reelForPost(post)
        ok("postID" to post.id, "reelID" to reel.id, "created" to created, "renderVideo" to (call.bool("renderVideo") ?: false))
    }

    on("/api/reels/{}") { call ->
        ok("reel" to reelJson(needReel(call), call.str("userID")))
    }

    on("/api/reels/{}/like") { call ->
        val reel = needReel(call)
        val userId = call.need("userID")
        val likes = likesOf(reel)
        val liked = if (userId in likes) !likes.remove(userId) else likes.add(userId)
        val post = sourcePost(reel)
        if (liked && post != null) state.notify(post.authorId, userId, "newPostLike", postId = post.id)
        ok("reelID" to reel.id, "liked" to liked, "likesCount" to likes.size)
    }

    on("/api/reels/{}/save") { call ->
        val reel = needReel(call)
        val userId = call.need("userID")
        val saved = !isSaved(reel, userId)
        val post = sourcePost(reel)
        when {
            post == null -> if (saved) reel.saves += userId else reel.saves -= userId
            saved -> state.saved.getOrPut(userId) { LinkedHashSet() } += post.id
            else -> state.saved[userId]?.remove(post.id)
        }
        ok("reelID" to reel.id, "saved" to saved)
    }

    on("/api/reels/{}/view") { call ->
        val reel = needReel(call)
        reel.viewers += call.need("userID")
        sourcePost(reel)?.let { it.views = maxOf(it.views, reel.viewers.size) }
        ok("viewsCount" to reel.viewers.size)
    }

    on("/api/reels/{}/preference") { call ->
        needReel(call).preferences[call.need("userID")] = call.need("preference")
        ok()
    }

    on("/api/reels/{}/report") { call ->
        val reel = needReel(call)
        state.reports += Report("reel", call.need("userID"), reel.id, call.str("reason").ifEmpty { null })
        ok("reported" to true)
    }

    on("/api/reels/{}/delete") { call ->
        val reel = needReel(call)
        check(reel.userId == call.need("userID"), 403, "not_reel_author")
        state.reels.remove(reel.id)
        sourcePost(reel)?.let { post -> state.posts.remove(post.id); state.saved.values.forEach { it.remove(post.id) } }
        ok("deleted" to true)
    }
}
