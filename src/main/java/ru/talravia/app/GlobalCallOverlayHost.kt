/*
 * Keeps an active call visible over the whole app and ends it when a push or the backend says it
 * is over. The host reads the overlay state and draws nothing when there is none. Otherwise it
 * builds a calls client, starts a once-a-second poll keyed on the call id, and draws either
 * ChatCallScreen or a mini bar depending on isExpanded. The call screen's end action and the bar's
 * red button share one hangUp lambda. The poll ends the call through TalraviaAgoraCallManager and
 * clears the overlay, so the next composition returns early.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CallEnd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendEndpoints
import kotlin.math.roundToInt

/**
 * Draws the call kept in [TalraviaGlobalCallOverlay] above every screen of the app: the full call
 * screen while expanded, a draggable mini bar while minimized. While a call is shown its backend
 * state is polled, and a call the other side ended (by push or by a terminal status) is closed
 * here. [authEnabled] is kept for the callers; the calls API sends no auth.
 */
@Composable
fun GlobalCallOverlayHost(
    restBaseUrl: String,
    liveWsUrl: String,
    publicSiteBaseUrl: String,
    authEnabled: Boolean,
) {
    val overlay by TalraviaGlobalCallOverlay.state.collectAsState()
    // Taken before the early return: a hang-up clears the overlay first and must outlive it.
    val scope = rememberCoroutineScope()
    // A null overlay means no call, so nothing below is composed and the poll effect leaves
    // composition with it.
    val current = overlay ?: return
    val session = current.session
    val context = LocalContext.current
    val callsApi = remember(restBaseUrl, liveWsUrl, publicSiteBaseUrl) {
        BackendCallsApi(BackendEndpoints(restBaseUrl, liveWsUrl, publicSiteBaseUrl), false)
    }
    val hangUp: () -> Unit = {
        scope.launch {
            hangUpFromOverlay(callsApi)
            CallPushNotifier.cancelCall(context, session.callId)
        }
    }

    LaunchedEffect(session.callId) {
        while (true) {
            val endedByPush = CallPushState.isMarkedEnded(session.callId)
            // Asked only when no push marked the call ended. It counts only for this call:
            // requestId and callId must match after trimming, and the status, trimmed and
            // lowercased (" Ended " becomes "ended"), must be in TERMINAL_CALL_STATUSES. A failed
            // request gives null, which == true turns into false, so polling goes on.
            val endedByState = !endedByPush && callsApi.getCallState(session.chatId).getOrNull()?.let { state ->
                state.requestId.trim() == session.callId.trim() &&
                    state.status.trim().lowercase() in TERMINAL_CALL_STATUSES
            } == true
            if (endedByPush || endedByState) {
                CallPushState.markEnded(session.callId)
                CallPushNotifier.cancelCall(context, session.callId)
                TalraviaAgoraCallManager.endCall()
                TalraviaGlobalCallOverlay.clear(session.callId)
                break
            }
            // The effect is keyed on callId, so a new call restarts this loop, and leaving
            // composition also cancels it.
            delay(1000)
        }
    }

    if (current.isExpanded) {
        ChatCallScreen(
            session = session,
            currentUserId = current.currentUserId,
            currentUsername = current.currentUsername,
            callsApi = callsApi,
            onMinimize = { TalraviaGlobalCallOverlay.minimize(session.callId) },
            onEnd = hangUp,
        )
        // Returning here skips the mini bar, so its remembered size and position states leave
        // composition; on the next minimize the position is read again from
        // CallMiniBarPositionStore.
        return
    }

    val callState by TalraviaAgoraCallManager.state.collectAsState()
    var areaSize by remember { mutableStateOf(IntSize.Zero) }
    // areaSize is the space left after the status bar and 12dp padding. It stays IntSize.Zero
    // until the first measure, so maxX and maxY are 0 and the bar starts at the top-left corner.
    Box(modifier = Modifier.fillMaxSize().statusBarsPadding().padding(12.dp).onSizeChanged { areaSize = it }) {
        val density = LocalDensity.current
        val barWidth = 220.dp
        val barHeight = 56.dp
        // The room the bar can move in, in pixels. With a 1000px wide area at density 2.5, the
        // 220dp bar is 550px, so maxX is 450; an area narrower than the bar gives 0, not a
        // negative value.
        val maxX = (areaSize.width - with(density) { barWidth.toPx() }).coerceAtLeast(0f)
        val maxY = (areaSize.height - with(density) { barHeight.toPx() }).coerceAtLeast(0f)
        // The position is kept as fractions of maxX and maxY. A fraction of 0.5 puts the bar's
        // left edge at 225px in the example above, and the bar keeps its relative place when the
        // area resizes.
        val normalizedX = remember { mutableFloatStateOf(CallMiniBarPositionStore.normalizedX) }
        val normalizedY = remember { mutableFloatStateOf(CallMiniBarPositionStore.normalizedY) }
        Row(
            modifier = Modifier
                .offset {
                    // The fractions are read inside the offset lambda, so changing them moves the
                    // bar at placement without recomposing the Row. The pointerInput below is
                    // keyed on maxX and maxY, which restarts the drag handler with the new limits
                    // after a resize.
                    IntOffset(
                        (normalizedX.floatValue * maxX).roundToInt(),
                        (normalizedY.floatValue * maxY).roundToInt(),
                    )
                }
                .width(barWidth)
                .clip(RoundedCornerShape(28.dp))
                .background(Color(0xFF1F8F4E))
                .pointerInput(maxX, maxY, ActiveCallMiniBarDragLambda(maxX, maxY, normalizedX, normalizedY))
                .clickable { TalraviaGlobalCallOverlay.expand(session.callId) }
                .padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = session.peerDisplayName,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(text = callState.statusText, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp, maxLines = 1)
            }
            // Its own clickable takes taps on the red circle, so those hang up instead of
            // expanding the call as taps on the rest of the bar do.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFE53935))
                    .clickable(onClick = hangUp),
                contentAlignment = Alignment.Center,
            ) {
                Icon(imageVector = Icons.Outlined.CallEnd, contentDescription = "Завершить", tint = Color.White)
            }
        }
    }
}
