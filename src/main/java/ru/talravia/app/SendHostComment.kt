/*
 * Posts a comment from the host side and, once the backend returns it, adds it to the shared
 * comment list in time order, or shows a toast if the call fails.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.LiveComment
import ru.talravia.core.network.LiveStream

internal suspend fun sendHostComment(
    api: BackendLiveApi,
    stream: LiveStream,
    viewerUserId: String,
    message: String,
    comments: MutableState<List<LiveComment>>,
    context: Context,
) {
    // A blank host username is replaced with a fixed fallback name before sending.
    val username = stream.hostUsername.ifBlank { "пользователь" }
    api.sendComment(stream.id, viewerUserId, username, message)
        .onSuccess { comment ->
            val current = comments.value
            // If the list already holds a comment with this id, nothing changes, so it never
            // appears twice.
            if (current.none { it.id == comment.id }) {
                // Appending and then sorting keeps time order: a comment at 1500 lands between
                // ones at 1000 and 2000.
                comments.value = (current + comment).sortedBy { it.createdAtMs }
            }
        }
        .onFailure {
            toast(context, "Не удалось отправить комментарий")
        }
}
