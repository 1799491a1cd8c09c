// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

import org.json.JSONArray

/** Posts, the feed, likes, saves, comments and hashtags. */
internal fun Routes.posts(state: State) {
    fun needPost(call: Call): Post = state.posts[call.need("postID")] ?: throw HttpError(404, "post_not_found")

    fun newestFirst(posts: Iterable<Post>): List<Post> = posts.sortedByDescending { it.created }

    fun popularFirst(posts: Iterable<Post>): List<Post> =
        posts.sortedWith(compareByDescending<Post> { it.likes.size + it.comments.size }.thenByDescending { it.created })

    fun visiblePosts(): List<Post> = state.posts.values.filter { state.users[it.authorId]?.isBanned != true }

    fun tagOf(call: Call): String = call.need("hashtag", "tag").trim().removePrefix("#").trim().lowercase()

    on("/posts/create") { call ->
        val id = call.need("postID")
        val userId = call.need("userID", "authorID")
        state.needUser(userId)
        val existing = state.posts[id]
        check(existing == null || existing.authorId == userId, 409, "post_id_taken")
        val post = existing ?: Post(id, userId, state.now()).also { state.posts[id] = it }
        post.description = call.str("description")
        post.mediaUrls = call.list("mediaURLs")
        post.mediaTypes = call.value("mediaTypes") as? JSONArray ?: call.str("mediaTypes").lowercase()
        post.miniature = call.str("miniatureImageURL")
        post.compressedMiniature = call.str("compressedMiniatureImageURL")
        post.location = call.child("location")
        if (post.videoUrl != null) state.reelForPost(post)
        ok("created" to (existing == null), "postID" to id)
    }

    on("/posts/get") { call ->
        ok("post" to state.posts[call.need("postID")]?.json())
    }

    on("/posts/update") { call ->
        val post = needPost(call)
        check(post.authorId == call.need("userID"), 403, "not_post_author")
        post.description = call.str("description")
        state.reels.values.filter { it.sourcePostId == post.id }.forEach { it.description = post.description }
        ok("updated" to true)
    }

    on("/posts/delete") { call ->
        val post = needPost(call)
        check(post.authorId == call.need("userID"), 403, "not_post_author")
        state.posts.remove(post.id)
        state.saved.values.forEach { it.remove(post.id) }
        state.reels.values.removeAll { it.sourcePostId == post.id }
        ok("deleted" to true)
    }

    on("/posts/like", "/posts/unlike") { call ->
        val post = needPost(call)
        val userId = call.need("userID")
        state.needUser(userId)
        val like = call.path.endsWith("/like")
        if (like && post.likes.add(userId)) state.notify(post.authorId, userId, "newPostLike", postId = post.id)
        if (!like) post.likes.remove(userId)
        ok("liked" to like, "likesCount" to post.likes.size)
    }

    on("/posts/save", "/posts/unsave") { call ->
        val post = needPost(call)
        val userId = call.need("userID")
        val savedIds = state.saved.getOrPut(userId) { LinkedHashSet() }
        val save = call.path.endsWith("/save")
        if (save) savedIds.add(post.id) else savedIds.remove(post.id)
        ok("saved" to save)
    }

    on("/posts/comments/add") { call ->
        val post = needPost(call)
        val senderId = call.need("senderID", "userID")
        state.needUser(senderId)
        val text = call.need("text")
        val comment = obj(
            "id" to call.str("commentID").ifEmpty { state.nextId("c") },
            "postID" to post.id,
            "senderID" to senderId,
            "text" to text,
            "created" to state.now(),
            "chatID" to call.str("chatID").ifEmpty { null },
        )
        val parentId = call.str("parentCommentID")
        if (parentId.isNotEmpty()) {
            comment.put("parentCommentID", parentId)
                .put("parentCommentSenderID", call.str("parentCommentSenderID"))
                .put("parentCommentText", call.str("parentCommentText"))
        }
        post.comments += comment
        state.notify(post.authorId, senderId, "newComment", postId = post.id, commentId = comment.optString("id"), text = text)
        ok("commentID" to comment.optString("id"), "commentsCount" to post.comments.size)
    }

    on("/posts/comments/list") { call ->
        call.page(needPost(call).comments, 20, "comments") { it }
    }

    on("/posts/likes/list") { call ->
        call.page(needPost(call).likes.reversed().mapNotNull { state.users[it] }, 30, "users", state::userJson)
    }

    on("/feed/posts/by-users") { call ->
        val authors = call.list("authorIDs").toSet()
        val since = state.now() - call.int("days", 5).coerceAtLeast(1) * 86_400_000L
        val posts = visiblePosts().filter { it.authorId in authors && it.created >= since }
        ok("posts" to arr(newestFirst(posts).map { it.json() }))
    }

    on("/feed/posts/states") { call ->
        val userId = call.need("userID")
        val ids = call.list("postIDs")
        val savedIds = state.saved[userId].orEmpty()
        ok(
            "likedIDs" to arr(ids.filter { state.posts[it]?.likes?.contains(userId) == true }),
            "savedIDs" to arr(ids.filter { it in savedIds }),
        )
    }

    on("/posts/user/list") { call ->
        val userId = call.need("userID", "authorID")
        val viewer = call.str("requesterUserID", "viewerUserID", "currentUserID")
        val posts = if (viewer.isEmpty() || state.canView(viewer, userId)) state.posts.values.filter { it.authorId == userId } else emptyList()
        call.page(newestFirst(posts), 20, "posts") { it.json() }
    }

    on("/posts/top") { call ->
        val count = call.int("count", call.int("limit", 20)).coerceIn(1, 200)
        ok("posts" to arr(popularFirst(visiblePosts()).take(count).map { it.json() }))
    }

    on("/posts/recommended") { call ->
        val viewer = call.str("userID", "requesterUserID", "viewerUserID")
        val posts = visiblePosts().filter {
            viewer.isEmpty() || (it.authorId != viewer && !state.eitherBlocked(viewer, it.authorId) && state.canView(viewer, it.authorId))
        }
        call.page(popularFirst(posts), 20, "posts") { it.json() }
    }

    on("/hashtags/posts/top", "/hashtags/posts/recent") { call ->
        val tag = tagOf(call)
        val posts = visiblePosts().filter { tag in hashtagsOf(it.description) }
        val ordered = if (call.path.endsWith("/top")) popularFirst(posts) else newestFirst(posts)
        call.page(ordered, 30, "posts") { it.json() }
    }

    on("/posts/saved/list") { call ->
        val userId = call.need("userID")
        val posts = state.saved[userId].orEmpty().reversed().mapNotNull { state.posts[it] }
        call.page(posts, 20, "posts") { it.json() }
    }

    on("/hashtags/search") { call ->
        val part = call.str("part", "query").removePrefix("#").lowercase()
        val counts = visiblePosts().flatMap { hashtagsOf(it.description) }.groupingBy { it }.eachCount()
        val found = counts.filter { part.isNotEmpty() && it.key.startsWith(part) }
            .entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
        call.page(found, 30, "hashtags") { obj("hashtag" to it.key, "count" to it.value) }
    }
}

