/*
 * Shows each message it receives as a toast using the stored Context.
 */
package ru.talravia.app

import android.content.Context

internal class GroupChatCaptureSentToast(private val context: Context) : (String) -> Unit {
    override fun invoke(message: String) {
        toast(context, message)
    }
}
