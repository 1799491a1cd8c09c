/*
 * Renders one lazy-list row for the call-invite candidate at a given index: the username, a status
 * line, and an invite button. The button is enabled only when the candidate is not already in the
 * call and the call is not full. Clicks go to an InviteCandidateClick built from the constructor's
 * scope, API, session and current-user data. That handler is remembered per candidate, so
 * recompositions reuse it.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.LinkedHashSet

import kotlinx.coroutines.CoroutineScope

import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.CallInviteCandidate

internal class CallInviteCandidateItem(
    private val items: List<CallInviteCandidate>,
    private val inCallParticipantIds: LinkedHashSet<String>,
    private val coroutineScope: CoroutineScope,
    private val callsApi: BackendCallsApi,
    private val session: ChatCallSession?,
    private val currentUserId: String,
    private val currentUsername: String,
    private val context: Context,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index is outside items, so the caller must size the lazy list from this same
        // list.
        val candidate = items[index]
        // The candidate id is trimmed before lookup, so inCallParticipantIds must hold trimmed
        // ids; a candidate id " u1 " then matches a stored "u1".
        val inCall = inCallParticipantIds.contains(candidate.userId.trim())
        // A call is treated as full once it holds 8 participants.
        val roomFull = inCallParticipantIds.size >= 8
        // For example, with 8 ids in the set, roomFull is true and the button is disabled even for
        // candidates who are not members.
        val buttonEnabled = !inCall && !roomFull
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier =
                    Modifier.weight(1f),
            ) {
                Text(
                    text = "@${candidate.username}",
                    fontWeight = FontWeight.SemiBold,
                )
                // The in-call check comes first, so a member of a full call sees the in-call text
                // rather than the full-call text; otherwise the candidate's own presenceText is
                // shown.
                Text(
                    text =
                        when {
                            inCall -> "Уже в звонке"
                            roomFull -> "Звонок заполнен"
                            else -> candidate.presenceText
                        },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
            // The handler is rebuilt only when one of these keys changes, including a switch to a
            // different candidate or a session that becomes null or non-null.
            val inviteUser =
                remember(
                    coroutineScope,
                    callsApi,
                    session,
                    currentUserId,
                    candidate,
                    currentUsername,
                    context,
                ) {
                    InviteCandidateClick(
                        coroutineScope,
                        callsApi,
                        session,
                        currentUserId,
                        candidate,
                        currentUsername,
                        context,
                    )
                }
            // Passing inviteUser as onClick requires InviteCandidateClick to be callable with no
            // arguments.
            Button(
                onClick = inviteUser,
                enabled = buttonEnabled,
            ) {
                // The label takes the same two flags that disable the button, so its text matches
                // the row's disabled state.
                CallInviteButtonLabel(inCall, roomFull)
            }
        }
    }
}
