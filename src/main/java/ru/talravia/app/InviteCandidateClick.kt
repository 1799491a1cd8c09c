package ru.talravia.app

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.CallInviteCandidate

/**
 * Click handler of a call-invite row: sends the invite through [SendInviteAction]. With no active
 * session there is no call to invite into, and the click does nothing.
 */
internal fun InviteCandidateClick(
    scope: CoroutineScope,
    callsApi: BackendCallsApi,
    session: ChatCallSession?,
    currentUserId: String,
    candidate: CallInviteCandidate,
    currentUsername: String?,
    context: Context,
): () -> Unit = {
    if (session != null) {
        SendInviteAction(scope, callsApi, session, currentUserId, candidate, currentUsername, context).invoke()
    }
}

/** Label of the invite button; being in the call wins over the call being full. */
@Composable
internal fun CallInviteButtonLabel(inCall: Boolean, roomFull: Boolean) {
    Text(
        text = when {
            inCall -> "В звонке"
            roomFull -> "Нет мест"
            else -> "Пригласить"
        },
    )
}
