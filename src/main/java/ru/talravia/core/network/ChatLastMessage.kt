/*
 * Preview of a chat's last message; sender id and creation time may be null.
 */
package ru.talravia.core.network

data class ChatLastMessage(
    val id: String,
    val type: String,
    val text: String,
    val senderId: String?,
    val createdAtMs: Long?
)
