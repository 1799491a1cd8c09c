/*
 * Groups notification, follow-request and unread-chat counts with a closed-profile flag and a
 * separate app badge number.
 */
package ru.talravia.core.network

data class AppNotificationCounters(
    val notifications: Int,
    val followRequests: Int,
    val unreadChats: Int,
    val isProfileClosed: Boolean,
    val appBadge: Int,
)
