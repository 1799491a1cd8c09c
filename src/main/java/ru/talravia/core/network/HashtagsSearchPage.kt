/*
 * Hashtag results for one page index, plus a last-page-empty flag.
 */
package ru.talravia.core.network

data class HashtagsSearchPage(
    val hashtags: List<HashtagSearchItem>,
    val pageIndex: Int,
    val isLastPageEmpty: Boolean,
)
