/*
 * Stream comment with author, text, millisecond time; avatar defaults to null.
 */
package ru.talravia.core.network

data class LiveComment(
    val id: String,
    val streamId: String,
    val userId: String,
    val username: String,
    val text: String,
    val createdAtMs: Long,
    val avatarUrl: String? = null,
)
