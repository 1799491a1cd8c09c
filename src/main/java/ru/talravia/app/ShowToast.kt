package ru.talravia.app

import android.content.Context
import android.widget.Toast

/** Shows [message] as a short toast. */
internal fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/** Receiver form of [showToast], for callers that hold the context. */
@JvmName("showToastOn")
internal fun Context.showToast(message: String) {
    showToast(this, message)
}
