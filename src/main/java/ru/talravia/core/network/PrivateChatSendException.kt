/*
 * Failure carrying the details of a send; its message uses the trimmed non-blank server message,
 * then the trimmed non-blank reason, and otherwise falls back to "HTTP <statusCode>".
 */
package ru.talravia.core.network

class PrivateChatSendException(
    val reason: String?,
    val serverMessage: String?,
    val statusCode: Int,
) : IllegalStateException(
    serverMessage?.trim()?.takeIf { it.isNotEmpty() }
        ?: reason?.trim()?.takeIf { it.isNotEmpty() }
        ?: "HTTP $statusCode",
)
