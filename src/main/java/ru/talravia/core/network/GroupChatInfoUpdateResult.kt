/*
 * Result of updating a group chat's info: a success flag, a nullable error code and an HTTP code.
 */
package ru.talravia.core.network

data class GroupChatInfoUpdateResult(
    val ok: Boolean,
    val errorCode: String?,
    val httpCode: Int,
)
