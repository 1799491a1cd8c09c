/*
 * A callback that shows each message it receives as a toast in the held context.
 */
package ru.talravia.app

import android.content.Context

internal class SendResultToast(private val context: Context) : (String) -> Unit {
    override fun invoke(message: String) {
        toast(context, message)
    }
}
