/*
 * Click action that sends a call invite to one candidate inside a coroutine and reports the
 * outcome in a short toast. The request carries the session's call, chat and channel ids, the
 * sender's name and a media type string. The response is then mapped to a message the user can
 * read.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.CallInviteCandidate
import ru.talravia.core.network.isAcceptedDelivery
import ru.talravia.core.network.isHardCallInviteDenialReason
import ru.talravia.core.network.userMessageForCallInviteDeniedReason

internal class SendInviteAction(
    private val scope: CoroutineScope,
    private val callsApi: BackendCallsApi,
    private val session: ChatCallSession,
    private val currentUserId: String,
    private val candidate: CallInviteCandidate,
    private val currentUsername: String?,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            // A null or blank-after-trim username falls back to "TALRAVIA". getOrNull turns a failed
            // request into null, which shows the generic failure toast.
            val result = callsApi.sendInvite(
                session.callId,
                currentUserId,
                candidate.userId,
                currentUsername?.trim().orEmpty().ifEmpty { "TALRAVIA" },
                session.chatId,
                session.channelId,
                if (session.isVideo) "video" else "audio",
            ).getOrNull()
            // An accepted delivery names the invitee, and a hard denial reason gets its mapped
            // text. Otherwise the first non-null of reason, skipped and error is shown, then a
            // fixed fallback. A null result from a failed request gives the generic failure text.
            val message = result?.let {
                when {
                    it.isAcceptedDelivery() -> "Приглашён: @" + candidate.username
                    isHardCallInviteDenialReason(it.reason) ->
                        userMessageForCallInviteDeniedReason(it.reason, it.error)
                    else -> it.reason ?: it.skipped ?: it.error ?: "Приглашение не доставлено"
                }
            } ?: "Не удалось отправить приглашение"
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
