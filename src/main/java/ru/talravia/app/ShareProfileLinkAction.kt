/*
 * Packages the profile link, context and QR payload as a no-argument callback that passes them to
 * shareProfileLink.
 */
package ru.talravia.app

import android.content.Context

internal class ShareProfileLinkAction(
    private val profileLink: String,
    private val context: Context,
    private val qrPayload: String
) : () -> Unit {
    override fun invoke() {
        shareProfileLink(profileLink, context, qrPayload)
    }
}
