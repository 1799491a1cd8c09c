/*
 * Result of changing a group chat's members: a success flag, a nullable error code and an HTTP
 * code.
 */
package ru.talravia.core.network

data class GroupChatMembersUpdateResult(
    val ok: Boolean,
    val errorCode: String?,
    val httpCode: Int,
)
