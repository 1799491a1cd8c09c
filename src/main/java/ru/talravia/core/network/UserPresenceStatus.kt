/*
 * Holds a user's online state, a hide-online flag and a non-null last-seen time.
 */
package ru.talravia.core.network

data class UserPresenceStatus(
    val isOnline: Boolean,
    val hideOnlineStatus: Boolean,
    val lastSeenMs: Long
)
