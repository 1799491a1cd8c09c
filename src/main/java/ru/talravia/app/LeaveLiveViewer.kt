/*
 * Tells the backend that a viewer has left a stream, using the stream id and user id.
 */
package ru.talravia.app

import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.LiveStream

private suspend fun leaveLiveViewer(api: BackendLiveApi, stream: LiveStream, viewerUserId: String) {
    api.leaveViewer(stream.id, viewerUserId)
}
