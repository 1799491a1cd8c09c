package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import ru.talravia.core.network.BackendUserApi

/**
 * Каждые 3 секунды опрашивает профиль текущего пользователя и выставляет
 * [isBannedAccount], когда аккаунт заблокирован. Без текущего пользователя флаг сбрасывается.
 */
internal suspend fun watchBannedAccount(
    resolveCurrentUserId: () -> String,
    userApi: BackendUserApi,
    isBannedAccount: MutableState<Boolean>
) {
    while (true) {
        // The id is re-read on every pass, so a login or logout is picked up within one interval.
        val userId = resolveCurrentUserId().trim()
        if (userId.isEmpty()) {
            isBannedAccount.value = false
        } else {
            // A failed request leaves the flag unchanged; a null profile clears it.
            userApi.getEditableProfile(userId, userId)
                .onSuccess { profile ->
                    isBannedAccount.value = profile?.isBanned ?: false
                }
        }
        delay(3_000L)
    }
}
