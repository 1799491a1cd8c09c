/*
 * Sends a push token to the backend for a user, and skips the call when the trimmed token or the
 * trimmed user id is empty. The user id comes from the override when one is given, otherwise from
 * AppSessionStore. The request runs in a new IO coroutine, so the method returns without waiting
 * for it.
 */
package ru.talravia.app

import android.content.Context
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi

object PushTokenRegistrar {
    fun syncFcmToken(context: Context, token: String, userIdOverride: String? = null) {
        val normalizedToken = token.trim()
        if (normalizedToken.isEmpty()) {
            return
        }
        val normalizedUserId = (userIdOverride ?: AppSessionStore.resolveCurrentUserId(context)).trim()
        if (normalizedUserId.isEmpty()) {
            return
        }
        val userApi = BackendUserApi(
            BackendEndpoints.active,
            false
        )
        CoroutineScope(Dispatchers.IO).launch {
            // Uses "en" when the default locale's language code is blank, as it is for
            // Locale.ROOT.
            val locale = Locale.getDefault().language.ifBlank { "en" }
            userApi.setPushToken(
                userId = normalizedUserId,
                pushToken = normalizedToken,
                platform = "android",
                locale = locale
            )
        }
    }
}
