/*
 * Passes any message string straight to a toast through the held Context.
 */
package ru.talravia.app

import android.content.Context

internal class GroupChatDocumentSentToast(private val context: Context) : (String) -> Unit {
    override fun invoke(message: String) {
        toast(context, message)
    }
}
