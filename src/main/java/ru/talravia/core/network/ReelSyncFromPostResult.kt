/*
 * Links a post id to a reel id, with created and renderVideo flags.
 */
package ru.talravia.core.network

data class ReelSyncFromPostResult(
    val postId: String,
    val reelId: String,
    val created: Boolean,
    val renderVideo: Boolean
)
