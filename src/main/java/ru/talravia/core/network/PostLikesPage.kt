/*
 * One page of user summaries for a post's likes, with its index and an empty-last-page flag.
 */
package ru.talravia.core.network

data class PostLikesPage(
    val users: List<PublicUserSummary>,
    val pageIndex: Int,
    val isLastPageEmpty: Boolean,
)
