/*
 * Tears down a viewer's watch session when the enclosing Compose effect is disposed. It reads the
 * shared state holders for the stream and presence flag, may start a background leave call, and
 * then passes the Agora engine, remote uid and cleanup flag holders to cleanupAgora.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.LiveStream

class LiveWatchDisposer(
    private val viewerUserId: String,
    private val scope: CoroutineScope,
    private val streamDelegate: MutableState<LiveStream?>,
    private val joinedViewerPresenceDelegate: MutableState<Boolean>,
    private val liveApi: BackendLiveApi,
    private val didCleanupAgoraDelegate: MutableState<Boolean>,
    private val engineDelegate: MutableState<io.agora.rtc2.RtcEngine?>,
    private val remoteUidDelegate: MutableIntState,
) : DisposableEffectResult {
    override fun dispose() {
        val currentStream = streamDelegate.value
        // Leave is sent only when presence was joined, a stream exists and the viewer id is
        // non-blank; a blank id skips it.
        if (joinedViewerPresenceDelegate.value && currentStream != null && viewerUserId.isNotBlank()) {
            // dispose does not wait for this call, which runs on Dispatchers.IO with the stream
            // read before launch.
            scope.launch(Dispatchers.IO) {
                liveApi.leaveViewerSession(currentStream, viewerUserId)
            }
        }
        // Runs on every disposal, whether or not a leave call was started.
        cleanupAgora(
            didCleanupAgoraDelegate = didCleanupAgoraDelegate,
            engineDelegate = engineDelegate,
            remoteUidDelegate = remoteUidDelegate,
        )
    }
}
