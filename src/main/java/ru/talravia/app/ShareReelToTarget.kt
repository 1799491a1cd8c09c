/*
 * Sends a reel to a chosen forward target through sendReelToTarget and reports the result with a
 * short toast. On success it closes the share dialog and clears the selected reel id and the
 * search query. On failure that dialog state is kept.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun shareReelToTarget(
    chatsApi: BackendChatsApi,
    reelsApi: BackendReelsApi,
    userId: String,
    sourceReel: ReelFeedItem?,
    target: ForwardTargetOption,
    context: Context,
    showShareTargetDialog: MutableState<Boolean>,
    shareSourceReelId: MutableState<String?>,
    shareQuery: MutableState<String>,
    isShareSending: MutableState<Boolean>,
) {
    try {
        val ok = sendReelToTarget(
            chatsApi = chatsApi,
            reelsApi = reelsApi,
            userId = userId,
            sourceReel = sourceReel,
            target = target,
        )
        if (ok) {
            Toast.makeText(context, "Рилс отправлен", Toast.LENGTH_SHORT).show()
            showShareTargetDialog.value = false
            shareSourceReelId.value = null
            shareQuery.value = ""
        } else {
            Toast.makeText(context, "Не удалось отправить рилс", Toast.LENGTH_SHORT).show()
        }
    } finally {
        // Runs even if sending throws, so the sending flag is cleared on every path. Any exception
        // still propagates afterwards.
        isShareSending.value = false
    }
}
