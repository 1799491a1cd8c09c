/*
 * Posts a viewer's comment under the viewer's current name and merges the returned comment into
 * the shared list by creation time, or shows a toast if the call fails.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.LiveComment
import ru.talravia.core.network.LiveStream

internal suspend fun sendWatchComment(
    api: BackendLiveApi,
    stream: LiveStream,
    viewerUserId: String,
    message: String,
    viewerUsername: MutableState<String>,
    comments: MutableState<List<LiveComment>>,
    context: Context,
) {
    // The name is sent as it stands, with no fallback when it is blank.
    val username = viewerUsername.value
    api.sendComment(stream.id, viewerUserId, username, message)
        .onSuccess { comment ->
            val current = comments.value
            // A comment whose id is already in the list is skipped, so it is never listed twice.
            if (current.none { it.id == comment.id }) {
                // The list is re-sorted after appending, so a comment created at 1500 sits between
                // ones at 1000 and 2000.
                comments.value = (current + comment).sortedBy { item -> item.createdAtMs }
            }
        }
        .onFailure {
            toast(context, "Не удалось отправить комментарий")
        }
}
