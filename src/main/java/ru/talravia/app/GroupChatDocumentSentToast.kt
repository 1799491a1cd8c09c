/*
 * Wraps a Context as a string callback that toasts every string passed to it.
 */
package ru.talravia.app

import android.content.Context

internal class GroupChatDocumentSentToast(
    private val context: Context
) : (String) -> Unit {
    override fun invoke(p1: String) {
        toast(context, p1)
    }
}
