/*
 * Holds one page of event summaries with its page index and a last-page-empty flag.
 */
package ru.talravia.core.network

data class UserEventsPage(
    val events: List<UserEventSummary>,
    val pageIndex: Int,
    val isLastPageEmpty: Boolean
)
