package ru.talravia.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.key

/**
 * Full-screen incoming-call UI that [CallPushNotifier] opens (also over the lock screen). The
 * intent carries the call (see putCallPayload); ACTION_CALL_ANSWER answers at once, any other
 * action shows the answer and decline buttons. An intent with no call closes the activity.
 */
class SystemCallActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        showCall(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showCall(intent)
    }

    private fun showCall(intent: Intent) {
        val payload = intent.readCallPayload()
        if (payload == null) {
            finish()
            return
        }
        val autoAnswer = intent.action == "ru.talravia.app.ACTION_CALL_ANSWER"
        setContent {
            key(payload.callId, autoAnswer) {
                SystemCallActivityContent(
                    payload = payload,
                    autoAnswer = autoAnswer,
                    onFinish = { finish() },
                )
            }
        }
    }
}
