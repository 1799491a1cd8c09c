/*
 * Sends a report about the chat's channel and tells the user by toast whether it went through,
 * keeping a submitting flag true while the request runs.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi

internal suspend fun reportChannelFromChat(
    api: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    isChannelReportSubmitting: MutableState<Boolean>,
    context: Context
) {
    isChannelReportSubmitting.value = true
    try {
        // A failed call counts the same as a refusal, since both pick the failure toast.
        val sent = api.reportChannel(
            chatId,
            currentUserId
        ).getOrDefault(false)
        toast(
            context,
            if (sent) {
                "\u0416\u0430\u043B\u043E\u0431\u0430 \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D\u0430"
            } else {
                "\u041D\u0435 \u0443\u0434\u0430\u043B\u043E\u0441\u044C \u043E\u0442\u043F\u0440\u0430\u0432\u0438\u0442\u044C \u0436\u0430\u043B\u043E\u0431\u0443"
            }
        )
    } finally {
        // Cleared in finally, so a thrown exception or a cancelled coroutine cannot leave the
        // submitting flag set.
        isChannelReportSubmitting.value = false
    }
}
