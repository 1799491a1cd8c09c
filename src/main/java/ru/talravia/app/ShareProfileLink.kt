package ru.talravia.app

import android.content.Context
import android.content.Intent

/**
 * Opens the system share sheet with [profileLink] (or [qrPayload] when the link is blank) as text.
 */
internal fun shareProfileLink(profileLink: String, context: Context, qrPayload: String) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, profileLink.ifBlank { qrPayload })
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
