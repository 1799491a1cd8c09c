package ru.talravia.app

import android.content.Context
import ru.talravia.core.network.FeedPostPreview

/** A post of several media items, none of them a video. */
internal val FeedPostPreview.isPhotoSet: Boolean
    get() = mediaTypes.size > 1 && !isVideoPost()

/**
 * The posts the user opened from a profile grid, kept in the app's preferences: ids of the photo
 * posts, the last opened first.
 */
internal class WatchHistoryStore(context: Context) {
    private val prefs = context.getSharedPreferences("watch_history", Context.MODE_PRIVATE)

    /** Ids of the photo posts opened, the last opened first. */
    fun photoPostIds(): List<String> = prefs.getString("photo_posts", "").orEmpty().split(',').filter { it.isNotBlank() }

    /** Puts [post]'s id first in the photo posts history. */
    fun savePhotoPost(post: FeedPostPreview) {
        val earlier = photoPostIds().filter { it != post.id }
        prefs.edit().putString("photo_posts", (listOf(post.id) + earlier).joinToString(",")).apply()
    }
}
