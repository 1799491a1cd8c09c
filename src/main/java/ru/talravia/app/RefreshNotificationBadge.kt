package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import ru.talravia.core.network.BackendNotificationsApi

/**
 * Опрашивает сервис счётчиков уведомлений каждые 3 секунды. Когда бейдж
 * равен нулю, доставленные системные уведомления очищаются. Без активной
 * сессии уведомления очищаются сразу и опрос не запускается.
 */
internal suspend fun refreshNotificationBadge(
    context: Context,
    backendNotificationsApi: BackendNotificationsApi,
    activeSessionUserId: MutableState<String>
) {
    // Read once: a later session change does not reach this loop, which keeps polling the same
    // user.
    val currentUserId = activeSessionUserId.value.trim()

    if (currentUserId.isEmpty()) {
        SocialPushNotifier.clearDeliveredNotifications(context)
        return
    }

    while (true) {
        val counters = backendNotificationsApi.getCounters(currentUserId)
            .getOrNull()
        // A failed request or a non-zero badge leaves delivered notifications untouched.
        if (counters != null && counters.appBadge == 0) {
            SocialPushNotifier.clearDeliveredNotifications(context)
        }
        delay(3_000L)
    }
}
