/*
 * One page of SearchPublicChannel results, shaped like ReelsFeedPage: items, page index and
 * isLastPageEmpty.
 */
package ru.talravia.core.network

data class SearchChannelsPage(
    val channels: List<SearchPublicChannel>,
    val pageIndex: Int,
    val isLastPageEmpty: Boolean
)
