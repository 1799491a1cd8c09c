/*
 * Shows call notifications for a CallPushPayload. showIncoming posts a ringing CallStyle
 * notification with a full-screen intent, and starts SystemCallActivity directly when
 * notifications can't be posted or can't go full screen. showOngoing replaces it with an in-call
 * notification, and cancelCall removes it. Both show methods call ensureChannels first so that the
 * channel ids their builders use exist. All three use one notification id per call from
 * callNotificationId, while each PendingIntent gets that id plus its own offset as a request code.
 */
package ru.talravia.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat

internal object CallPushNotifier {

    /**
     * Below API 33 there is no POST_NOTIFICATIONS runtime permission, so posting counts as
     * allowed; from 33 on it depends on the grant.
     */
    private fun canPostNotifications(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < 33) return true
        val granted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        return granted
    }

    /**
     * canUseFullScreenIntent exists only from API 34, so older versions report true. A missing
     * manager or a thrown exception counts as not allowed, which makes showIncoming open the call
     * screen itself.
     */
    private fun canUseFullScreenIntent(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < 34) return true
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return false
        return runCatching { manager.canUseFullScreenIntent() }
            .onFailure { Log.w("TALRAVIA-CallPush", "Cannot check full-screen intent capability", it) }
            .getOrDefault(false)
    }

    /**
     * Opens the call screen without a notification. NEW_TASK is needed because the context may not
     * be an activity, and CLEAR_TOP with SINGLE_TOP reuse an existing SystemCallActivity instead
     * of stacking another. A failure to start it is only logged and never rethrown.
     */
    private fun launchIncomingUiDirectly(context: Context, payload: CallPushPayload) {
        val directIntent = Intent(context, SystemCallActivity::class.java).apply {
            action = "ru.talravia.app.ACTION_CALL_OPEN"
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            putCallPayload(payload)
        }
        runCatching {
            context.startActivity(directIntent)
            Log.d("TALRAVIA-CallPush", "Incoming call UI launched directly callId=${payload.callId}")
        }.onFailure {
            if (it is ActivityNotFoundException) {
                Log.w("TALRAVIA-CallPush", "SystemCallActivity not found for incoming call UI")
            } else {
                Log.w("TALRAVIA-CallPush", "Failed to launch incoming call UI directly", it)
            }
        }
    }

    fun showIncoming(context: Context, payload: CallPushPayload) {
        ensureChannels(context)
        // Used both as the full-screen intent and as the tap action; the payload extras let the
        // activity identify the call.
        val openIntent = Intent(context, SystemCallActivity::class.java).apply {
            action = "ru.talravia.app.ACTION_CALL_OPEN"
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            putCallPayload(payload)
        }
        // The request code is the bare notification id; answer uses +1, decline +2, and
        // showOngoing +3 and +4, so an id of 500 gives 500 to 504. The open intents here and in
        // showOngoing share action and component, so without separate request codes
        // FLAG_UPDATE_CURRENT would merge them into one PendingIntent.
        val openPendingIntent = PendingIntent.getActivity(
            context,
            callNotificationId(payload.callId),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val answerIntent = Intent(context, SystemCallActivity::class.java).apply {
            action = "ru.talravia.app.ACTION_CALL_ANSWER"
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            putCallPayload(payload)
        }
        // Decline goes to a broadcast receiver rather than the activity, so rejecting the call
        // opens no screen.
        val declineIntent = Intent(context, CallActionReceiver::class.java).apply {
            action = "ru.talravia.app.ACTION_CALL_DECLINE"
            putCallPayload(payload)
        }
        val answerPendingIntent = PendingIntent.getActivity(
            context,
            callNotificationId(payload.callId) + 1,
            answerIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val declinePendingIntent = PendingIntent.getBroadcast(
            context,
            callNotificationId(payload.callId) + 2,
            declineIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val caller = Person.Builder()
            .setName(payload.callerName)
            .setImportant(true)
            .build()
        // forIncomingCall takes the decline intent before the answer intent; swapping them would
        // wire each button to the other action.
        val callStyle = NotificationCompat.CallStyle.forIncomingCall(
            caller,
            declinePendingIntent,
            answerPendingIntent
        )
        // The channel id must match the one created in ensureChannels. Ongoing with auto-cancel
        // off keeps the notification until cancelCall removes it or showOngoing replaces it.
        val inboxBuilder = NotificationCompat.Builder(context, "talravia_calls_incoming_v2")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(payload.callerName)
            .setContentText(
                if (payload.isVideo()) {
                    callUiText(context, "Incoming video call", "Входящий видеозвонок")
                } else {
                    callUiText(context, "Incoming call", "Входящий звонок")
                }
            )
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setOngoing(true)
            .setAutoCancel(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setStyle(callStyle)
            .setColorized(true)
            .setFullScreenIntent(openPendingIntent, true)
            .setContentIntent(openPendingIntent)

        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val postNotificationsGranted = canPostNotifications(context)
        val fullScreenAllowed = canUseFullScreenIntent(context)
        Log.d(
            "TALRAVIA-CallPush",
            "Incoming call push callId=${payload.callId} notificationsEnabled=$notificationsEnabled " +
                "postNotificationsGranted=$postNotificationsGranted fullScreenAllowed=$fullScreenAllowed"
        )
        // With notifications off or the permission missing nothing can be posted, so the screen is
        // launched and the method returns without notifying.
        if (!notificationsEnabled || !postNotificationsGranted) {
            launchIncomingUiDirectly(context, payload)
            return
        }
        // Without full-screen permission the notification cannot open the screen by itself, so the
        // screen is launched here and the notification is still posted below for its answer and
        // decline buttons.
        if (!fullScreenAllowed) {
            launchIncomingUiDirectly(context, payload)
        }
        // A failed post is logged and followed by a direct launch, so the call screen is still
        // attempted.
        runCatching {
            NotificationManagerCompat.from(context).notify(
                callNotificationId(payload.callId),
                inboxBuilder.build()
            )
        }.onFailure {
            Log.w("TALRAVIA-CallPush", "Failed to show incoming call notification", it)
            launchIncomingUiDirectly(context, payload)
        }
    }

    /**
     * Posted under the same notification id as showIncoming, so it replaces the ringing
     * notification in place instead of adding a second one.
     */
    fun showOngoing(context: Context, payload: CallPushPayload) {
        ensureChannels(context)
        val openIntent = Intent(context, SystemCallActivity::class.java).apply {
            action = "ru.talravia.app.ACTION_CALL_OPEN"
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            putCallPayload(payload)
        }
        val openPendingIntent = PendingIntent.getActivity(
            context,
            callNotificationId(payload.callId) + 3,
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Hang-up is sent as a broadcast to CallActionReceiver with request code +4, kept apart
        // from the +2 decline intent.
        val hangupPendingIntent = PendingIntent.getBroadcast(
            context,
            callNotificationId(payload.callId) + 4,
            Intent(context, CallActionReceiver::class.java).apply {
                action = "ru.talravia.app.ACTION_CALL_HANGUP"
                putCallPayload(payload)
            },
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Uses the ongoing channel with PRIORITY_HIGH and has no CallStyle or full-screen intent;
        // the Open action reuses the same PendingIntent as the content tap.
        val notification = NotificationCompat.Builder(context, "talravia_calls_ongoing_v2")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(payload.callerName)
            .setContentText(
                if (payload.isVideo()) {
                    callUiText(context, "Video call in progress", "Видеозвонок в процессе")
                } else {
                    callUiText(context, "Call in progress", "Звонок в процессе")
                }
            )
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setAutoCancel(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(openPendingIntent)
            .addAction(
                android.R.drawable.ic_menu_call,
                callUiText(context, "Open", "Открыть"),
                openPendingIntent
            )
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                callUiText(context, "Hang up", "Завершить"),
                hangupPendingIntent
            )
            .build()
        NotificationManagerCompat.from(context).notify(callNotificationId(payload.callId), notification)
    }

    /**
     * A blank id is ignored. Otherwise the shared per-call id removes whichever of the incoming or
     * ongoing notifications is showing.
     */
    fun cancelCall(context: Context, callId: String) {
        if (callId.isBlank()) return
        NotificationManagerCompat.from(context).cancel(callNotificationId(callId))
    }

    /**
     * Creating a channel whose id already exists leaves its importance and sound unchanged; only
     * name and description are updated, so repeated calls from each show method keep the user's
     * channel settings. If the notification service is unavailable, the method returns without
     * creating anything.
     */
    private fun ensureChannels(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.createNotificationChannel(
            NotificationChannel(
                "talravia_calls_incoming_v2",
                callUiText(context, "Incoming calls", "Входящие звонки"),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = callUiText(
                    context,
                    "Incoming call alerts",
                    "Оповещения о входящих звонках"
                )
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                // Uses the default notification sound when the ringtone URI is null; the ringtone
                // usage marks the sound as a ringtone for audio routing and volume.
                setSound(
                    Settings.System.DEFAULT_RINGTONE_URI ?: Settings.System.DEFAULT_NOTIFICATION_URI,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                enableVibration(true)
            }
        )
        // Default importance, and no sound or vibration is set, so this channel does not use the
        // ringtone configured for incoming calls.
        manager.createNotificationChannel(
            NotificationChannel(
                "talravia_calls_ongoing_v2",
                callUiText(context, "Ongoing calls", "Текущие звонки"),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = callUiText(
                    context,
                    "Active call controls",
                    "Управление активным звонком"
                )
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            }
        )
    }
}
