/*
 * Reports targetUserId as currentUserId with the reason "profile_report", shows a short toast with
 * the outcome, and then clears the caller's in-flight flag.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendUserApi

internal suspend fun reportUserAction(
    userApi: BackendUserApi,
    currentUserId: String,
    targetUserId: String,
    context: android.content.Context,
    isProfileActionInFlight: MutableState<Boolean>,
) {
    // The in-flight flag is cleared even when the request or the toast throws.
    try {
        // fold separates three outcomes: a successful call that returns true, a successful call
        // that returns false, and a failed Result. Each outcome gets its own toast text.
        userApi.reportUser(currentUserId, targetUserId, "profile_report").fold(
            onSuccess = { sent ->
                Toast.makeText(
                    context,
                    if (sent) "Жалоба отправлена" else "Не удалось отправить жалобу",
                    Toast.LENGTH_SHORT,
                ).show()
            },
            onFailure = {
                Toast.makeText(context, "Ошибка отправки жалобы", Toast.LENGTH_SHORT).show()
            },
        )
    } finally {
        isProfileActionInFlight.value = false
    }
}
