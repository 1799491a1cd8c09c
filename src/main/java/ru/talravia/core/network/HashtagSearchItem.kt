/*
 * Pairs one hashtag string with its integer count.
 */
package ru.talravia.core.network

data class HashtagSearchItem(
    val hashtag: String,
    val count: Int,
)
