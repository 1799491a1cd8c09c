/*
 * Persists the signed-in user id and force-auth flag in one SharedPreferences file, and the theme,
 * chat appearance and per-user hide-online choices in a second one, all written with apply(). The
 * theme is also mirrored into a StateFlow, which hydrate must seed at startup and persistThemeMode
 * keeps in step. A change of current user or of hide-online status is passed to
 * AppPresenceHeartbeat after the preference write.
 */
package ru.talravia.app

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Keeps the signed-in user id and force-auth flag in the auth prefs, and the theme, chat appearance
 * and per-user online-status choices in the profile prefs.
 */
object AppSessionStore {
    const val AUTH_PREFS_NAME = "talravia_auth_prefs"
    const val PROFILE_PREFS_NAME = "talravia_profile_settings_prefs"
    const val LAST_USER_ID_KEY = "last_user_id"
    /**
     * Every persistCurrentUserId resets this flag to false, and only setForceAuth can set it to
     * true.
     */
    const val FORCE_AUTH_KEY = "force_auth"
    private const val APPEARANCE_THEME_KEY = "appearance_theme"
    /**
     * A user's key is this prefix plus the trimmed id, so " 42 " and "42" share the key
     * "hide_online_status_42".
     */
    private const val HIDE_ONLINE_STATUS_KEY_PREFIX = "hide_online_status_"
    const val CHAT_GRADIENT_KEY = "appearance_chat_gradient"
    const val CHAT_PATTERN_KEY = "appearance_chat_pattern"
    const val CHAT_WALLPAPER_PATH_KEY = "appearance_chat_wallpaper_path"

    /**
     * Holds System until hydrate or persistThemeMode runs, so collectors see System before
     * hydration whatever is stored.
     */
    private val _themeModeFlow = MutableStateFlow(AppThemeMode.System)
    val themeModeFlow: StateFlow<AppThemeMode> = _themeModeFlow.asStateFlow()

    private fun hideOnlineStatusKey(userId: String): String {
        val safeUserId = userId.trim()
        return "$HIDE_ONLINE_STATUS_KEY_PREFIX$safeUserId"
    }

    fun hydrate(context: Context) {
        _themeModeFlow.value = resolveThemeMode(context)
    }

    /**
     * A missing or null value becomes "", so callers test for emptiness rather than null.
     */
    fun resolveCurrentUserId(context: Context): String {
        return context
            .getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
            .getString(LAST_USER_ID_KEY, "")
            .orEmpty()
            .trim()
    }

    fun persistCurrentUserId(context: Context, userId: String) {
        val safeUserId = userId.trim()
        // The old id is read before the write so the heartbeat gets both ids; reading it
        // afterwards would return the new id twice.
        val previousUserId = resolveCurrentUserId(context)
        context
            .getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(LAST_USER_ID_KEY, safeUserId)
            .putBoolean(FORCE_AUTH_KEY, false)
            .apply()
        AppPresenceHeartbeat.onCurrentUserChanged(
            context = context.applicationContext,
            previousUserId = previousUserId,
            nextUserId = safeUserId
        )
    }

    fun clearCurrentUser(context: Context) {
        val previousUserId = resolveCurrentUserId(context)
        // Writes "" instead of removing the key, which reads back exactly like a missing key, and
        // leaves the force-auth flag unchanged.
        context
            .getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(LAST_USER_ID_KEY, "")
            .apply()
        AppPresenceHeartbeat.onCurrentUserChanged(
            context = context.applicationContext,
            previousUserId = previousUserId,
            nextUserId = ""
        )
    }

    fun shouldForceAuth(context: Context): Boolean {
        return context
            .getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(FORCE_AUTH_KEY, false)
    }

    fun setForceAuth(context: Context, value: Boolean) {
        context
            .getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(FORCE_AUTH_KEY, value)
            .apply()
    }

    /**
     * A missing key falls back to System's storage value; fromStorage then maps " Dark " to Dark
     * and any unknown string to System.
     */
    fun resolveThemeMode(context: Context): AppThemeMode {
        val raw = context
            .getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE)
            .getString(
                APPEARANCE_THEME_KEY,
                AppThemeMode.System.storageValue
            )
        return AppThemeMode.fromStorage(raw)
    }

    /** The chats' gradient, pattern and wallpaper as chosen in Appearance, kept in the profile prefs. */
    internal fun resolveChatAppearance(context: Context): ChatConversationAppearance {
        val prefs = context.getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE)
        return ChatConversationAppearance(
            ChatAppearanceGradient.fromStorage(prefs.getString(CHAT_GRADIENT_KEY, null)),
            ChatAppearancePattern.fromStorage(prefs.getString(CHAT_PATTERN_KEY, null)),
            prefs.getString(CHAT_WALLPAPER_PATH_KEY, null)?.takeIf { it.isNotBlank() },
        )
    }

    fun persistThemeMode(context: Context, mode: AppThemeMode) {
        context
            .getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(APPEARANCE_THEME_KEY, mode.storageValue)
            .apply()
        // The flow is set right after apply(), so observers switch theme without waiting for the
        // disk write.
        _themeModeFlow.value = mode
    }

    fun resolveHideOnlineStatus(
        context: Context,
        userId: String? = null
    ): Boolean? {
        // A null or blank userId falls back to the current user, e.g. "  " trims to "" and then
        // resolveCurrentUserId is used.
        val safeUserId = userId
            ?.trim()
            .orEmpty()
            .ifEmpty { resolveCurrentUserId(context) }
        if (safeUserId.isEmpty()) return null
        val prefs = context.getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE)
        val key = hideOnlineStatusKey(safeUserId)
        // A missing key returns null instead of false, so "never cached" stays distinct from a
        // stored false.
        if (!prefs.contains(key)) return null
        return prefs.getBoolean(key, false)
    }

    /**
     * Writes the local value only, with no heartbeat notice; persistHideOnlineStatus does both.
     */
    fun cacheHideOnlineStatus(
        context: Context,
        userId: String,
        hideOnlineStatus: Boolean
    ) {
        val safeUserId = userId.trim()
        // Skipping blank ids keeps a bare "hide_online_status_" key from being written.
        if (safeUserId.isEmpty()) return
        context
            .getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(hideOnlineStatusKey(safeUserId), hideOnlineStatus)
            .apply()
    }

    fun persistHideOnlineStatus(
        context: Context,
        userId: String,
        hideOnlineStatus: Boolean
    ) {
        val safeUserId = userId.trim()
        if (safeUserId.isEmpty()) return
        cacheHideOnlineStatus(
            context = context,
            userId = safeUserId,
            hideOnlineStatus = hideOnlineStatus
        )
        // The heartbeat is told only after the local cache holds the new value.
        AppPresenceHeartbeat.onHideOnlineStatusChanged(
            context = context.applicationContext,
            userId = safeUserId,
            hideOnlineStatus = hideOnlineStatus
        )
    }
}
