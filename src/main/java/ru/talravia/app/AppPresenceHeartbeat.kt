/*
 * Reports the signed-in user's online presence to the backend from one process-wide object.
 * Foreground, user-switch and hide-setting callbacks funnel into restart, which cancels any
 * running heartbeat and launches a new loop on an IO scope. The loop sends online and waits 10
 * seconds between sends. It ends once the app leaves the foreground or the current user changes.
 * Users who leave or hide their status get a one-shot offline report. The hide flag comes from the
 * session cache first and from a profile fetch otherwise.
 */
package ru.talravia.app

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi

object AppPresenceHeartbeat {
    private const val HEARTBEAT_INTERVAL_MS = 10_000L

    /**
     * SupervisorJob keeps one failed send from cancelling the scope and with it every other
     * launched send or heartbeat.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds at most one heartbeat loop; every path that starts or stops it cancels the old job
     * first.
     */
    private var heartbeatJob: Job? = null

    /**
     * Volatile so the loop on an IO thread sees a background switch and exits at its next check.
     */
    @Volatile
    private var isAppForeground: Boolean = false

    fun onAppForeground(context: Context) {
        isAppForeground = true
        restart(context.applicationContext)
    }

    fun onAppBackground(context: Context, markOffline: Boolean = true) {
        isAppForeground = false
        heartbeatJob?.cancel()
        heartbeatJob = null
        // With markOffline false only the heartbeat stops, and the server keeps whatever state it
        // last received.
        if (!markOffline) return
        val userId = AppSessionStore.resolveCurrentUserId(context.applicationContext).trim()
        if (userId.isNotEmpty()) {
            sendPresenceAsync(context.applicationContext, userId = userId, isOnline = false)
        }
    }

    fun onCurrentUserChanged(context: Context, previousUserId: String, nextUserId: String) {
        val previous = previousUserId.trim()
        val current = nextUserId.trim()
        // Example: switching from "a" to "b" sends offline for "a"; switching "a" to "a", or from
        // an empty ID, sends nothing.
        if (previous.isNotEmpty() && previous != current) {
            sendPresenceAsync(context.applicationContext, userId = previous, isOnline = false)
        }
        if (isAppForeground) {
            restart(context.applicationContext)
        } else if (current.isEmpty()) {
            heartbeatJob?.cancel()
            heartbeatJob = null
        }
    }

    fun onHideOnlineStatusChanged(context: Context, userId: String, hideOnlineStatus: Boolean) {
        val safeUserId = userId.trim()
        if (safeUserId.isEmpty()) return
        // Turning hiding off sends nothing here; online reports resume only through the restart
        // below.
        if (hideOnlineStatus) {
            sendPresenceAsync(context.applicationContext, userId = safeUserId, isOnline = false)
        }
        if (isAppForeground && safeUserId == AppSessionStore.resolveCurrentUserId(context.applicationContext).trim()) {
            restart(context.applicationContext)
        }
    }

    private fun restart(context: Context) {
        heartbeatJob?.cancel()
        heartbeatJob = null
        val userId = AppSessionStore.resolveCurrentUserId(context).trim()
        if (userId.isEmpty()) return

        heartbeatJob = scope.launch {
            // Read once per launch, so a later setting change reaches this loop only through a new
            // restart.
            val hideOnlineStatus = resolveHideOnlineStatus(context, userId)
            if (hideOnlineStatus) {
                sendPresence(context, userId, isOnline = false)
                return@launch
            }
            // Keep reporting online while the app is in the foreground and the same user is signed in.
            while (isActive && isAppForeground && AppSessionStore.resolveCurrentUserId(context).trim() == userId) {
                // The loop condition re-reads the current user on each pass, so a switch ends this
                // loop even without a restart.
                sendPresence(context, userId, isOnline = true)
                delay(HEARTBEAT_INTERVAL_MS)
            }
        }
    }

    private suspend fun resolveHideOnlineStatus(context: Context, userId: String): Boolean {
        // A cached value wins. If the fetch fails, getOrNull yields null, which is read as not
        // hidden, but nothing is cached, so later restarts fetch again.
        AppSessionStore.resolveHideOnlineStatus(context, userId)?.let { return it }
        val profile = createApi().getEditableProfile(userId = userId, requesterUserId = userId)
            .getOrNull()
        val fetched = profile?.hideOnlineStatus == true
        if (profile != null) {
            AppSessionStore.cacheHideOnlineStatus(context, userId, fetched)
        }
        return fetched
    }

    private fun sendPresenceAsync(context: Context, userId: String, isOnline: Boolean) {
        scope.launch {
            sendPresence(context.applicationContext, userId = userId, isOnline = isOnline)
        }
    }

    private suspend fun sendPresence(context: Context, userId: String, isOnline: Boolean) {
        val safeUserId = userId.trim()
        if (safeUserId.isEmpty()) return
        // Reads only the cache, so an uncached flag counts as not hidden here.
        val hideOnlineStatus = AppSessionStore.resolveHideOnlineStatus(context, safeUserId) == true
        // A user who hides the online status is always reported as offline.
        val shouldAdvertiseOnline = isOnline && !hideOnlineStatus
        // lastSeenAtMs is the send time, and the call's result is not checked.
        createApi().setUserPresence(
            userId = safeUserId,
            isOnline = shouldAdvertiseOnline,
            lastSeenAtMs = System.currentTimeMillis()
        )
    }

    /**
     * A new client for each call, built from whatever BackendEndpoints.active holds at that
     * moment.
     */
    private fun createApi(): BackendUserApi {
        return BackendUserApi(
            endpoints = BackendEndpoints.active,
            logOutgoingRequests = false
        )
    }
}
