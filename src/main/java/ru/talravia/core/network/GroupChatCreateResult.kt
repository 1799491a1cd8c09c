/*
 * Result of creating a group chat: a success flag, a nullable error code and an HTTP code.
 */
package ru.talravia.core.network

data class GroupChatCreateResult(
    val ok: Boolean,
    val errorCode: String?,
    val httpCode: Int,
)
