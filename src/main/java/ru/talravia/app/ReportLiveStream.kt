/*
 * Reports a stream on behalf of a viewer and shows a toast telling whether the report went
 * through.
 */
package ru.talravia.app

import android.content.Context

import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.LiveStream

internal suspend fun reportLiveStream(
    api: BackendLiveApi,
    stream: LiveStream,
    viewerUserId: String,
    context: Context,
) {
    // A call that succeeds but returns false shows the same failure toast as a thrown failure.
    api.report(stream.id, viewerUserId)
        .onSuccess { sent ->
            toast(context, if (sent) "Жалоба отправлена" else "Не удалось отправить жалобу")
        }
        .onFailure {
            toast(context, "Не удалось отправить жалобу")
        }
}
