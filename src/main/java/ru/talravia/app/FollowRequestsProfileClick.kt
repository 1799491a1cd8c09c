/*
 * Opens a profile by username, or shows a toast when the username is empty.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

private fun followRequestsProfileClick(username: String, onOpenProfile: (String) -> Unit, context: Context) {
    if (username.isNotEmpty()) onOpenProfile(username) else Toast.makeText(context, "Профиль недоступен", Toast.LENGTH_SHORT).show()
}
