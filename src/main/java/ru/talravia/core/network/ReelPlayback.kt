/*
 * Pairs a reel id and user id with a non-null playback URL.
 */
package ru.talravia.core.network

data class ReelPlayback(
    val id: String,
    val userId: String,
    val playbackUrl: String
)
