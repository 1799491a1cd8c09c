/*
 * Pairs a reel id with its liked flag and like count.
 */
package ru.talravia.core.network

data class ReelLikeState(
    val reelId: String,
    val liked: Boolean,
    val likesCount: Int
)
