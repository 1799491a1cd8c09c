/*
 * Posts and later clears the app's social push notifications on one high-importance channel. show
 * creates or refreshes the channel and drops the push if notifications are off or the Android 13+
 * permission is missing. Otherwise it builds a notification whose tap opens MainActivity with the
 * payload copied into the Intent extras. A content-derived id serves as both the PendingIntent
 * request code and the notification id, so a push with the same type, chat, peer, stream and body
 * replaces the earlier one instead of stacking. clearDeliveredNotifications removes only
 * notifications posted on that channel.
 */
package ru.talravia.app

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import kotlin.math.abs

object SocialPushNotifier {

    /**
     * Passes through to SocialPushParser, so callers that handle FCM messages need only this
     * object.
     */
    fun payloadFromMessage(context: Context, message: RemoteMessage): SocialPushPayload? {
        return SocialPushParser.fromRemoteMessage(context, message)
    }

    fun show(context: Context, payload: SocialPushPayload) {
        // The channel must exist before a notification is posted on Android 8 and later, so it is
        // created or refreshed on every call.
        ensureChannel(context)

        val managerCompat = NotificationManagerCompat.from(context)
        if (!managerCompat.areNotificationsEnabled() || !canPostNotifications(context)) {
            Log.d(SOCIAL_PUSH_LOG_TAG, "Notifications disabled; social push dropped type=${payload.type}")
            return
        }

        // SINGLE_TOP together with CLEAR_TOP brings an existing MainActivity to the top to receive
        // the payload rather than stacking a new copy.
        val baseIntent = Intent(context, MainActivity::class.java)
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            .putSocialPushPayload(payload)

        val requestCode = notificationId(payload)
        // UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
        // code, so a replaced notification opens the latest payload; IMMUTABLE stops whoever fires
        // it from altering those extras.
        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or
            PendingIntent.FLAG_IMMUTABLE

        val pendingIntent = PendingIntent.getActivity(
            context,
            requestCode,
            baseIntent,
            pendingIntentFlags
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID_SOCIAL_UPDATES)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(payload.title.ifBlank { "TALRAVIA" })
            .setContentText(payload.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(payload.body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(
                when (payload.type) {
                    "privatechatmessage",
                    "groupchatmessage" -> NotificationCompat.CATEGORY_MESSAGE
                    else -> NotificationCompat.CATEGORY_SOCIAL
                }
            )
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_ALL)

        // Posting failures are logged and not rethrown, so a bad notification does not propagate
        // out of the push handler.
        try {
            managerCompat.notify(notificationId(payload), builder.build())
        } catch (error: Throwable) {
            Log.w(SOCIAL_PUSH_LOG_TAG, "Failed to show social notification type=${payload.type}", error)
        }
    }

    fun clearDeliveredNotifications(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val managerCompat = NotificationManagerCompat.from(context)
        try {
            // Notifications on other channels stay in place; cancelling by id alone matches the
            // untagged notifications that show posts.
            manager.activeNotifications
                .filter { item -> item.notification.channelId == CHANNEL_ID_SOCIAL_UPDATES }
                .forEach { item -> managerCompat.cancel(item.id) }
        } catch (error: Throwable) {
            Log.w(SOCIAL_PUSH_LOG_TAG, "Failed to clear delivered social notifications", error)
        }
    }

    private fun ensureChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // Creating a channel that already exists only updates its name and description, so a
        // language switch relabels it on the next push.
        val channel = NotificationChannel(
            CHANNEL_ID_SOCIAL_UPDATES,
            if (isRussianPushLocale(context)) "Уведомления TALRAVIA" else "TALRAVIA notifications",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = if (isRussianPushLocale(context)) {
                "Лайки, подписки, комментарии и сообщения"
            } else {
                "Likes, follows, comments and messages"
            }
            enableVibration(true)
        }
        manager.createNotificationChannel(channel)
    }

    private fun canPostNotifications(context: Context): Boolean {
        // Before API 33 there is no runtime notification permission, so the enabled check in show
        // is the only gate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    // Stable id in the range 61000..70999 derived from the payload content.
    private fun notificationId(payload: SocialPushPayload): Int {
        // The body is part of the key, so two messages in the same chat with different text get
        // separate ids, while keys whose hashes match modulo 10 000 share an id and replace each
        // other.
        val stableKey = listOf(payload.type, payload.chatId, payload.peerUserId, payload.streamId, payload.body)
            .joinToString("|")
        // The remainder of hashCode lies in -9999..9999, so abs keeps the offset within 0..9999.
        return 61_000 + abs(stableKey.hashCode() % 10_000)
    }
}
