/*
 * Outcome of a call invite: success flag, sent count, and nullable skip, reason and error texts.
 */
package ru.talravia.core.network

data class CallInviteResult(
    val ok: Boolean,
    val sent: Int,
    val skipped: String?,
    val reason: String?,
    val error: String?
)
