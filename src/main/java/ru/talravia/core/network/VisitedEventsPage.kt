/*
 * Holds one page of visited-event summaries with its page index and a last-page-empty flag.
 */
package ru.talravia.core.network

data class VisitedEventsPage(
    val events: List<VisitedEventSummary>,
    val pageIndex: Int,
    val isLastPageEmpty: Boolean
)
