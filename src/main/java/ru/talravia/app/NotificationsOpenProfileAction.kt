/*
 * Opens the sender's profile by its trimmed username, or shows a toast when the sender is null or
 * its username is blank.
 */
package ru.talravia.app

import android.content.Context
import ru.talravia.core.network.PublicUserSummary

internal class NotificationsOpenProfileAction(
    private val sender: PublicUserSummary?,
    private val onOpenProfile: (String) -> Unit,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val username: String = sender?.username?.trim().orEmpty()
        if (username.isNotEmpty()) onOpenProfile(username) else notificationsToast(context, "Профиль недоступен")
    }

}
