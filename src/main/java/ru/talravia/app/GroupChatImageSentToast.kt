/*
 * Shows each message string it gets as a toast via the Context.
 */
package ru.talravia.app

import android.content.Context

internal class GroupChatImageSentToast(private val context: Context) : (String) -> Unit {
    override fun invoke(message: String) {
        toast(context, message)
    }
}
