/*
 * One page of reel feed items, with its page index and isLastPageEmpty flag.
 */
package ru.talravia.core.network

data class ReelsFeedPage(
    val reels: List<ReelFeedItem>,
    val pageIndex: Int,
    val isLastPageEmpty: Boolean
)
