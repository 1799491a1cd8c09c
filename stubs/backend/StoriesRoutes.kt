// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

import org.json.JSONObject

/**
 * Stories (a day long), their views and likes, highlights and the map's stories. The two request
 * styles in the app read different envelopes (`stories`/`items`, `story`/`item`,
 * `highlights`/`items`, `highlight`/`item`, `ok`/`success`), so both are answered.
 */
internal fun Routes.stories(state: State) {
    fun needStory(call: Call): Story = state.stories[call.need("storyID")] ?: throw HttpError(404, "story_not_found")

    fun visible(story: Story, viewer: String): Boolean =
        story.isLive(state.now()) && state.users[story.authorId]?.isBanned != true &&
            (viewer.isEmpty() || (state.canView(viewer, story.authorId) && !state.eitherBlocked(viewer, story.authorId)))

    fun viewerOf(call: Call): String = call.str("viewerUserID", "viewerID", "currentUserID")

    fun detail(story: Story, viewer: String): JSONObject = obj(
        "id" to story.id,
        "authorID" to story.authorId,
        "mediaURL" to story.mediaUrl,
        "thumbnailImageURL" to story.thumbnail.ifBlank { null },
        "created" to iso(story.created),
        "type" to story.type,
        "privacy" to story.privacy,
        "views" to story.viewers.size,
        "eventID" to story.eventId,
        "caption" to story.caption,
        "isSeen" to (viewer in story.viewers),
        "isLiked" to (viewer in story.likes),
        "likesCount" to story.likes.size,
        "location" to story.location,
    )

    fun highlightAnswer(highlight: Highlight?): JSONObject {
        val json = highlight?.json()
        return obj("ok" to true, "success" to true, "highlight" to json, "item" to json)
    }

    fun needHighlight(call: Call): Highlight {
        val highlight = state.highlights[call.need("highlightID")] ?: throw HttpError(404, "highlight_not_found")
        check(highlight.ownerId == call.need("userID"), 403, "not_highlight_owner")
        return highlight
    }

    fun addItem(highlight: Highlight, story: Story) {
        if (highlight.items.any { it.optString("storyID") == story.id }) return
        highlight.items += obj(
            "itemID" to state.nextId("hi"),
            "storyID" to story.id,
            "mediaURL" to story.mediaUrl,
            "thumbnailImageURL" to story.thumbnail.ifBlank { story.mediaUrl },
            "type" to story.type,
            "created" to iso(story.created),
            "addedAt" to iso(state.now()),
            "caption" to story.caption,
        )
        highlight.updated = state.now()
    }

    fun ownStory(call: Call, userId: String): Story {
        val story = needStory(call)
        check(story.authorId == userId, 403, "not_story_author")
        return story
    }

    on("/stories/create") { call ->
        val id = call.need("storyID")
        val userId = call.need("userID")
        state.needUser(userId)
        check(state.stories[id]?.authorId.let { it == null || it == userId }, 409, "story_id_taken")
        val story = Story(id, userId, state.now())
        story.mediaUrl = call.need("mediaURL")
        story.thumbnail = call.str("thumbnailImageURL").ifEmpty { story.mediaUrl }
        story.type = call.str("type").lowercase().ifEmpty { "image" }
        story.privacy = call.str("privacy").ifEmpty { "profileStory" }
        story.caption = call.str("caption", "text").ifEmpty { null }
        story.eventId = call.str("eventID").ifEmpty { null }
        story.location = call.child("location")
        val created = state.stories.put(id, story) == null
        ok("created" to created, "success" to true)
    }

    on("/stories/user/list") { call ->
        val target = call.need("targetUserID", "userID")
        val viewer = viewerOf(call)
        val items = state.stories.values.filter { it.authorId == target && visible(it, viewer) }.map {
            obj("id" to it.id, "authorID" to it.authorId, "created" to iso(it.created), "isSeen" to (viewer in it.viewers), "type" to it.type)
        }
        ok("stories" to arr(items), "items" to arr(items), "success" to true)
    }

    on("/stories/get") { call ->
        val viewer = viewerOf(call)
        val story = state.stories[call.need("storyID")]?.takeIf { visible(it, viewer) }
            ?: throw HttpError(404, "story_not_found")
        val json = detail(story, viewer)
        ok("story" to json, "item" to json, "success" to true)
    }

    on("/stories/view") { call ->
        needStory(call).viewers += call.need("viewerUserID", "userID")
        ok("success" to true)
    }

    on("/stories/like") { call ->
        val story = needStory(call)
        val userId = call.need("userID", "viewerUserID")
        val liked = if (userId in story.likes) !story.likes.remove(userId) else story.likes.add(userId)
        ok("success" to true, "isLiked" to liked, "liked" to liked, "likesCount" to story.likes.size)
    }

    on("/stories/delete") { call ->
        val story = ownStory(call, call.need("userID"))
        state.stories.remove(story.id)
        ok("success" to true, "deleted" to true)
    }

    on("/stories/highlights/list") { call ->
        val target = call.need("targetUserID", "userID")
        val items = state.highlights.values.filter { it.ownerId == target }.sortedBy { it.sortIndex }.map { it.json() }
        ok("highlights" to arr(items), "items" to arr(items), "success" to true)
    }

    on("/stories/highlights/create") { call ->
        val userId = call.need("userID")
        val story = ownStory(call, userId)
        val sortIndex = state.highlights.values.count { it.ownerId == userId }
        val highlight = Highlight(state.nextId("hl"), userId, call.str("title"), state.now(), sortIndex)
        addItem(highlight, story)
        state.highlights[highlight.id] = highlight
        json(highlightAnswer(highlight))
    }

    on("/stories/highlights/items/add") { call ->
        val highlight = needHighlight(call)
        addItem(highlight, ownStory(call, highlight.ownerId))
        json(highlightAnswer(highlight))
    }

    on("/stories/highlights/update") { call ->
        val highlight = needHighlight(call)
        if (call.has("title")) highlight.title = call.str("title")
        highlight.updated = state.now()
        json(highlightAnswer(highlight))
    }

    on("/stories/highlights/delete") { call ->
        state.highlights.remove(needHighlight(call).id)
        json(highlightAnswer(null))
    }

    on("/stories/map/list") { call ->
        val viewer = viewerOf(call)
        val items = state.stories.values.filter { it.location != null && visible(it, viewer) }.map {
            obj(
                "id" to it.id,
                "authorID" to it.authorId,
                "thumbnailImageURL" to it.thumbnail.ifBlank { null },
                "mediaURL" to it.mediaUrl,
                "created" to iso(it.created),
                "caption" to it.caption,
                "isSeen" to (viewer in it.viewers),
                "location" to it.location,
            )
        }
        ok("stories" to arr(items))
    }
}
