package ru.talravia.app

import android.content.Context
import android.content.Intent

/**
 * Opens the system share sheet with the public link of a post: the public web base URL followed by
 * "/p/" and the post id.
 */
internal fun Context.sharePost(publicWebBaseUrl: String, postId: String) {
    val link = "${publicWebBaseUrl.trimEnd('/')}/p/$postId"
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, link)
    val chooser = Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(chooser)
}

/** Argument form of [sharePost]. */
internal fun sharePost(publicWebBaseUrl: String, context: Context, postId: String) {
    context.sharePost(publicWebBaseUrl = publicWebBaseUrl, postId = postId)
}
