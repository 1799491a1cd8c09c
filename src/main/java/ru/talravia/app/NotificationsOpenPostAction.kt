/*
 * Handles a tap on a notification by opening the comments of its post when it carries a post id
 * that is not blank. Otherwise it opens the sender's profile, and when neither value is usable it
 * shows a toast. Both values are trimmed first.
 */
package ru.talravia.app

import android.content.Context
import ru.talravia.core.network.AppNotificationItem
import ru.talravia.core.network.PublicUserSummary

internal class NotificationsOpenPostAction(
    private val item: AppNotificationItem,
    private val onOpenPostComments: (String) -> Unit,
    private val sender: PublicUserSummary?,
    private val onOpenProfile: (String) -> Unit,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val postId: String = item.postId?.trim().orEmpty()
        if (postId.isNotEmpty()) onOpenPostComments(postId) else {
            val username: String = sender?.username?.trim().orEmpty()
            if (username.isNotEmpty()) onOpenProfile(username) else notificationsToast(context, "Профиль недоступен")
        }
    }

}
