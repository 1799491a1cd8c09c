/*
 * Wraps one fetched page of notifications together with its page index and an isLastPageEmpty
 * flag.
 */
package ru.talravia.core.network

data class AppNotificationsPage(
    val notifications: List<AppNotificationItem>,
    val pageIndex: Int,
    val isLastPageEmpty: Boolean,
)
