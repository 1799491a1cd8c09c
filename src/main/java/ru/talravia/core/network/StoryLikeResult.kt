/*
 * Carries a success flag, the liked state and the like count.
 */
package ru.talravia.core.network

data class StoryLikeResult(
    val ok: Boolean,
    val liked: Boolean,
    val likesCount: Int,
)
