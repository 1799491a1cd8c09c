package ru.talravia.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendEndpoints

/**
 * Buttons of the call notifications that [CallPushNotifier] posts: ACTION_CALL_DECLINE declines
 * the ringing call, ACTION_CALL_HANGUP ends the ongoing one. Both tell the backend, so the other
 * side ends too, and remove the notification.
 */
class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val payload = intent.readCallPayload() ?: return
        val appContext = context.applicationContext
        val callsApi = BackendCallsApi(BackendEndpoints.active, false)
        val currentUserId = AppSessionStore.resolveCurrentUserId(appContext).ifBlank { payload.calleeId }
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (intent.action) {
                    "ru.talravia.app.ACTION_CALL_DECLINE" -> declineCall(
                        payload = payload,
                        callsApi = callsApi,
                        currentUserId = currentUserId,
                        context = appContext,
                        onFinish = {},
                    )
                    "ru.talravia.app.ACTION_CALL_HANGUP" -> hangupCall(
                        payload = payload,
                        callsApi = callsApi,
                        currentUserId = currentUserId,
                        context = appContext,
                        onFinish = {},
                        callSession = {},
                        notifyPeers = true,
                    )
                }
            } finally {
                pending.finish()
            }
        }
    }
}
