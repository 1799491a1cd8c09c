/*
 * Sends the active event to each selected share target and reports a single overall result. It
 * raises the sending flag, sends to each target in list order and clears the flag afterwards. Only
 * a full success closes the share sheet.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendChatsApi

internal suspend fun sendEventShare(
    context: Context,
    isEventShareSending: MutableState<Boolean>,
    eventShareTargets: MutableState<List<SearchMapShareTarget>>,
    selectedEventShareKeys: MutableState<Set<String>>,
    chatsApi: BackendChatsApi,
    viewerUserId: String,
    activeEventId: String,
    isEventShareSheetVisible: MutableState<Boolean>
) {
    // The sending flag stays true for the whole send loop, so the button label reads as in
    // progress until it finishes.
    isEventShareSending.value = true
    // The targets keep the order of eventShareTargets, not the order of the selected keys.
    val selectedTargets = eventShareTargets.value
        .filter { it.key in selectedEventShareKeys.value }
    // Stops at the first target that could not be sent; an empty selection counts as sent
    val sent = selectedTargets.all { target ->
        when (target.type) {
            SearchMapShareTargetType.PrivateChat -> {
                // A null or blank peer id counts as a failure, and in that case no request is
                // made.
                val peerId = target.peerUserId?.trim().orEmpty()
                if (peerId.isEmpty()) {
                    false
                } else {
                    // A failed Result becomes false through getOrDefault, which ends the loop.
                    chatsApi
                        .sendPrivateMediaMessage(
                            chatId = target.chatId,
                            senderId = viewerUserId,
                            recipientId = peerId,
                            type = "event",
                            eventId = activeEventId
                        )
                        .getOrDefault(false)
                }
            }
            SearchMapShareTargetType.GroupChat -> {
                chatsApi
                    .sendGroupMediaMessage(
                        chatId = target.chatId,
                        senderId = viewerUserId,
                        usersIds = target.groupUserIds,
                        chatName = target.title,
                        type = "event",
                        eventId = activeEventId
                    )
                    .getOrDefault(false)
            }
        }
    }
    isEventShareSending.value = false
    // For example, with three targets selected where the second fails, the first has already been
    // sent and the third is never tried. The sheet then stays open and the failure toast is shown.
    if (sent) {
        isEventShareSheetVisible.value = false
        Toast.makeText(context, "Событие отправлено", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Не удалось отправить событие", Toast.LENGTH_SHORT).show()
    }
}
