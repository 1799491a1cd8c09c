/*
 * Carries two sets of post ids, liked and saved, without duplicates.
 */
package ru.talravia.core.network

data class FeedPostStates(
    val likedIds: Set<String>,
    val savedIds: Set<String>,
)
