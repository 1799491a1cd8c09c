/*
 * Sends one reel to a chosen forward target through sendReelToTarget and shows a short toast with
 * the result. Only a true result closes the share dialog and clears its source reel id and query.
 * A false result leaves the dialog and query as they were, so the user can pick again.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun profileReelsSendToTarget(
    chatsApi: BackendChatsApi,
    reelsApi: BackendReelsApi,
    userId: String,
    sourceReel: ReelFeedItem,
    target: ForwardTargetOption,
    context: Context,
    showShareTargetDialog: MutableState<Boolean>,
    shareSourceReelId: MutableState<String?>,
    shareQuery: MutableState<String>,
    isShareSending: MutableState<Boolean>
) {
    try {
        val sent = sendReelToTarget(
            chatsApi = chatsApi,
            reelsApi = reelsApi,
            userId = userId,
            sourceReel = sourceReel,
            target = target
        )
        if (sent) {
            Toast.makeText(context, "Рилс отправлен", Toast.LENGTH_SHORT).show()
            showShareTargetDialog.value = false
            shareSourceReelId.value = null
            shareQuery.value = ""
        } else {
            Toast.makeText(context, "Не удалось отправить рилс", Toast.LENGTH_SHORT).show()
        }
    } finally {
        // Runs even when sending throws, so the sending flag is always cleared. The exception
        // still propagates, and no toast is shown.
        isShareSending.value = false
    }
}
