/*
 * Keeps one process-wide Agora RTC session for a voice or video call and publishes its progress as
 * an immutable AgoraCallUiState through a StateFlow. startCall fetches a token from the backend,
 * creates or reuses the engine, reroutes device audio and joins the channel, after which the
 * engine's event handler moves the state through connecting, waiting, active and disconnected. UI
 * code hands render views to the bind methods, which keep them in fields so they can be attached
 * whenever an engine exists, with remote binds retried on the main looper after delays. endCall
 * leaves the channel, puts back the audio settings saved on the first routing and resets the
 * state; engine setup, the toggles and view binding all run under one shared lock.
 */
package ru.talravia.app

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceView
import android.view.TextureView
import android.view.View

import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.VideoCanvas

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import ru.talravia.core.network.BackendCallsApi

object TalraviaAgoraCallManager {
    /**
     * Guards the engine, the saved views and the active ids; it is taken by startCall's setup
     * block, endCall, the toggles and the bind methods.
     */
    private val lock = Any()

    /**
     * The offline timeout and every remote bind retry are posted here, so bindRemoteIfAvailable
     * and the timeout runnable run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The engine and the app id it was created with; ensureEngine compares both to decide between
     * reuse and recreation.
     */
    private var engine: RtcEngine? = null
    private var engineAppId: String? = null

    /**
     * Only the audio routing methods read this; until the first startCall sets it,
     * configureAudioRouting and restoreAudioRouting return without doing anything.
     */
    private var appContext: Context? = null
    var activeCallId: String? = null
        private set
    private var activeChannelId: String? = null
    /**
     * At most one timeout is pending, because scheduling always cancels the previous one first.
     */
    private var remoteOfflineTimeoutRunnable: Runnable? = null

    private val _state = MutableStateFlow(AgoraCallUiState())
    val state: StateFlow<AgoraCallUiState> = _state.asStateFlow()

    /**
     * Device audio settings captured before the first reroute and kept until restoreAudioRouting
     * clears them, so later toggleSpeaker calls do not overwrite the originals with in-call
     * values.
     */
    private var previousAudioMode: Int? = null
    private var previousSpeakerOn: Boolean? = null
    private var previousMicrophoneMute: Boolean? = null

    /**
     * Remote render views keyed by remote uid; entries are kept even without an engine, so retries
     * can attach them once one exists.
     */
    private val remoteVideoViews = mutableMapOf<Int, View>()
    private var localVideoView: View? = null

    /**
     * Used as the grace period in scheduleRemoteOfflineTimeout before a dropped peer is reported
     * as gone.
     */
    private const val REMOTE_RENDER_TIMEOUT_MS = 8000L

    private val rtcHandler = object : IRtcEngineEventHandler() {
        // Joining only means the local side is in the channel, so isInCall stays false until a
        // remote user appears.
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            val current = _state.value
            _state.value = current.copy(
                isConnecting = false,
                isInCall = false,
                localUid = uid,
                statusText = if (current.isOutgoing) "Вызов..." else "Ожидаем участника..."
            )
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            // 0 is the uid this class uses for the local canvas, so it is never counted as a
            // remote participant.
            if (uid == 0) return
            Log.d("TALRAVIA-CallAgora", "onUserJoined uid=$uid elapsed=$elapsed")
            cancelRemoteOfflineTimeout()
            synchronized(lock) {
                val current = _state.value
                // Adds and dedupes, e.g. remoteUids [5] plus uid 3 gives [3, 5], and a repeated
                // join of 5 still gives [3, 5].
                val nextRemoteUids = (current.remoteUids + uid).distinct().sorted()
                // connectedAtMs keeps the first connect time across rejoins because the elvis only
                // fills it when it is still null.
                _state.value = current.copy(
                    isConnecting = false,
                    isInCall = true,
                    connectedAtMs = current.connectedAtMs ?: System.currentTimeMillis(),
                    statusText = "Звонок активен",
                    remoteUids = nextRemoteUids
                )
            }
            // The view may have been bound before the stream arrived, so binding is retried over
            // the next seconds.
            scheduleRemoteBindRetry(uid)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            val current = _state.value
            // Read outside the lock and filtered without sorting, since removal keeps the existing
            // order.
            val nextRemoteUids = current.remoteUids.filterNot { it == uid }
            synchronized(lock) {
                // Dropping the view makes pending retries for this uid find nothing and return.
                remoteVideoViews.remove(uid)
            }

            // A deliberate quit is final at once; any other reason shows a reconnecting text and
            // starts the grace timeout.
            if (nextRemoteUids.isEmpty()) {
                val statusText = if (reason == Constants.USER_OFFLINE_QUIT) {
                    "Собеседник отключился"
                } else {
                    "Переподключение..."
                }
                _state.value = current.copy(
                    remoteUids = emptyList(),
                    statusText = statusText
                )
                // A dropped peer may come back; give it some time before reporting the disconnect
                if (reason != Constants.USER_OFFLINE_QUIT) {
                    // If the peer rejoins first, onUserJoined cancels this timeout.
                    scheduleRemoteOfflineTimeout()
                }
            } else {
                // Other participants remain, so the call stays active with the shortened list.
                _state.value = current.copy(
                    statusText = "Звонок активен",
                    remoteUids = nextRemoteUids
                )
            }
        }

        override fun onLeaveChannel(stats: RtcStats?) {
            cancelRemoteOfflineTimeout()
            // Replaces every field with defaults, clearing remote uids, flags and connectedAtMs
            // together.
            _state.value = AgoraCallUiState(
                statusText = "Звонок завершён"
            )
        }

        override fun onError(err: Int) {
            val current = _state.value
            // Only the connecting flag and text change; isInCall and the uid list keep their
            // values.
            _state.value = current.copy(
                isConnecting = false,
                statusText = "Ошибка звонка: $err"
            )
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            if (uid == 0) return
            Log.d("TALRAVIA-CallAgora", "onRemoteVideoStateChanged uid=$uid state=$state reason=$reason elapsed=$elapsed")
            val current = _state.value
            // A video event from an unknown uid, e.g. 7 with list [3], yields [3, 7] and marks the
            // call active.
            val nextRemoteUids = (current.remoteUids + uid).distinct().sorted()
            // State is republished only when a new uid appears, so ordinary video state changes
            // leave `connectedAtMs` and the status text untouched. A stopped stream never adds a uid.
            if (state != Constants.REMOTE_VIDEO_STATE_STOPPED && nextRemoteUids != current.remoteUids) {
                _state.value = current.copy(
                    isConnecting = false,
                    isInCall = true,
                    connectedAtMs = current.connectedAtMs ?: System.currentTimeMillis(),
                    statusText = "Звонок активен",
                    remoteUids = nextRemoteUids
                )
            }
            // Stopped, starting, decoding and frozen each schedule a rebind; any other state
            // schedules nothing.
            when (state) {
                Constants.REMOTE_VIDEO_STATE_STOPPED,
                Constants.REMOTE_VIDEO_STATE_STARTING,
                Constants.REMOTE_VIDEO_STATE_DECODING -> scheduleRemoteBindRetry(uid)
                Constants.REMOTE_VIDEO_STATE_FROZEN -> scheduleRemoteBindRetry(uid)
            }
        }
    }

    /**
     * When the timeout fires it marks the peer gone only if still no remote uid exists; a rejoin
     * in the meantime leaves the state alone.
     */
    private fun scheduleRemoteOfflineTimeout() {
        cancelRemoteOfflineTimeout()
        val runnable = Runnable {
            val current = _state.value
            if (current.remoteUids.isNotEmpty()) return@Runnable
            _state.value = current.copy(
                statusText = "Собеседник отключился"
            )
        }
        remoteOfflineTimeoutRunnable = runnable
        mainHandler.postDelayed(runnable, REMOTE_RENDER_TIMEOUT_MS)
    }

    private fun cancelRemoteOfflineTimeout() {
        remoteOfflineTimeoutRunnable?.let(mainHandler::removeCallbacks)
        remoteOfflineTimeoutRunnable = null
    }

    /**
     * Runs on the IO dispatcher and wraps every failure (blank ids, token errors, join errors)
     * into Result.failure instead of throwing.
     */
    suspend fun startCall(
        context: Context,
        callsApi: BackendCallsApi,
        channelId: String,
        callId: String,
        userId: String,
        preferSpeaker: Boolean,
        startWithVideo: Boolean,
        isOutgoing: Boolean
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            runCatching {
                // Inputs are trimmed, so an all-space id fails the checks below before any network
                // request.
                val safeChannelId = channelId.trim()
                val safeCallId = callId.trim()
                val safeUserId = userId.trim()
                require(safeChannelId.isNotEmpty()) { "Channel ID is empty" }
                require(safeCallId.isNotEmpty()) { "Call ID is empty" }
                require(safeUserId.isNotEmpty()) { "User ID is empty" }

                // The same numeric uid is used for the token request and for joinChannel, so both
                // refer to one participant.
                val uid = resolveAgoraUid(safeUserId)
                val tokenResponse = callsApi.getRtcToken(
                    channelId = safeChannelId,
                    uid = uid,
                    callId = safeCallId
                ).getOrThrow()

                // Fall back to the built-in app id when the backend does not provide one
                val appId = tokenResponse.appId
                    ?.trim()
                    .takeIf { !it.isNullOrEmpty() }
                    ?: "YOUR_AGORA_APP_ID"

                // Everything after the token request happens under the lock, so toggles and binds
                // cannot see a half-configured engine.
                synchronized(lock) {
                    // The application context is passed, so neither the engine nor appContext
                    // keeps the caller's Activity.
                    ensureEngine(context.applicationContext, appId)
                    val rtc = engine ?: throw IllegalStateException("Agora engine is unavailable")
                    // Must be set before configureAudioRouting below, which reads it to reach
                    // AudioManager.
                    appContext = context.applicationContext
                    activeCallId = safeCallId
                    activeChannelId = safeChannelId
                    // Clears any disconnect timeout still pending from a previous call.
                    cancelRemoteOfflineTimeout()

                    rtc.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
                    rtc.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
                    rtc.enableAudio()
                    rtc.muteLocalAudioStream(false)
                    // Device routing is set first, then the engine's own speakerphone flag with
                    // the same choice.
                    configureAudioRouting(preferSpeaker = preferSpeaker)
                    rtc.setEnableSpeakerphone(preferSpeaker)

                    if (startWithVideo) {
                        rtc.enableVideo()
                        rtc.enableLocalVideo(true)
                        rtc.muteLocalVideoStream(false)
                        // A local view bound before the call is attached here, before the preview
                        // starts.
                        setupLocalVideoIfBound(rtc)
                        rtc.startPreview()
                    } else {
                        rtc.enableLocalVideo(false)
                        rtc.disableVideo()
                    }

                    // Any state left from a previous call is replaced. `isConnecting` stays true
                    // only until the join callback, a user join or an error clears it.
                    _state.value = AgoraCallUiState(
                        isConnecting = true,
                        isOutgoing = isOutgoing,
                        isInCall = false,
                        isMuted = false,
                        isSpeakerOn = preferSpeaker,
                        isVideoEnabled = startWithVideo,
                        statusText = if (isOutgoing) "Вызов..." else "Подключение...",
                        localUid = uid
                    )

                    // The camera track is published only when the call starts with video;
                    // microphone audio is always published.
                    val mediaOptions = ChannelMediaOptions().apply {
                        channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION
                        clientRoleType = Constants.CLIENT_ROLE_BROADCASTER
                        autoSubscribeAudio = true
                        autoSubscribeVideo = true
                        publishMicrophoneTrack = true
                        publishCameraTrack = startWithVideo
                    }
                    // A failure here is ignored and does not stop the join.
                    runCatching { rtc.muteAllRemoteVideoStreams(false) }

                    // On a nonzero code the error text is shown and the exception becomes
                    // Result.failure; the engine and audio routing stay configured on this path,
                    // and only endCall restores them.
                    val joinCode = rtc.joinChannel(tokenResponse.token, safeChannelId, uid, mediaOptions)
                    if (joinCode != 0) {
                        _state.value = _state.value.copy(
                            isConnecting = false,
                            statusText = "Ошибка подключения: $joinCode"
                        )
                        throw IllegalStateException("Agora joinChannel error code: $joinCode")
                    }

                    // A zero code only means the join request was accepted; onJoinChannelSuccess
                    // reports the actual join later.
                    _state.value = _state.value.copy(
                        statusText = if (isOutgoing) "Вызов..." else "Подключение к звонку..."
                    )
                }
            }
        }
    }

    /**
     * Works without an engine too: the ids, audio routing, remote views and state are still reset.
     */
    fun endCall() {
        synchronized(lock) {
            cancelRemoteOfflineTimeout()
            engine?.let { rtc ->
                runCatching { rtc.stopPreview() }
                runCatching { rtc.leaveChannel() }
            }
            activeCallId = null
            activeChannelId = null
            // Restoring also clears the saved values, so the next call captures fresh originals.
            restoreAudioRouting()
            // Only remote views are dropped; the local view stays bound for the next video call.
            remoteVideoViews.clear()
            _state.value = AgoraCallUiState(statusText = "Звонок завершён")
        }
    }

    /**
     * Without an engine this does nothing; the state flips even if the mute call throws.
     */
    fun toggleMute() {
        synchronized(lock) {
            val rtc = engine ?: return
            val nextMuted = !_state.value.isMuted
            runCatching { rtc.muteLocalAudioStream(nextMuted) }
            _state.value = _state.value.copy(isMuted = nextMuted)
        }
    }

    /**
     * Reroutes the device audio as well as the engine flag, so both follow the new choice.
     */
    fun toggleSpeaker() {
        synchronized(lock) {
            val rtc = engine ?: return
            val nextSpeakerOn = !_state.value.isSpeakerOn
            configureAudioRouting(preferSpeaker = nextSpeakerOn)
            runCatching { rtc.setEnableSpeakerphone(nextSpeakerOn) }
            _state.value = _state.value.copy(isSpeakerOn = nextSpeakerOn)
        }
    }

    /**
     * Turning video off only stops local capture and sending; unlike the audio-only start in
     * startCall, disableVideo is not called here.
     */
    fun toggleVideo() {
        synchronized(lock) {
            val rtc = engine ?: return
            val nextEnabled = !_state.value.isVideoEnabled
            if (nextEnabled) {
                runCatching { rtc.enableVideo() }
                runCatching { rtc.enableLocalVideo(true) }
                runCatching { rtc.muteLocalVideoStream(false) }
                setupLocalVideoIfBound(rtc)
                runCatching { rtc.startPreview() }
            } else {
                runCatching { rtc.enableLocalVideo(false) }
                runCatching { rtc.muteLocalVideoStream(true) }
                runCatching { rtc.stopPreview() }
            }
            _state.value = _state.value.copy(isVideoEnabled = nextEnabled)
        }
    }

    fun switchCamera() {
        synchronized(lock) {
            val rtc = engine ?: return
            runCatching { rtc.switchCamera() }
        }
    }

    /**
     * The overlay SurfaceView is ordered above other surfaces for a small preview, the TextureView
     * is transparent; neither is bound until passed to a bind method.
     */
    fun createVideoRendererView(context: Context, overlay: Boolean): View {
        val view = if (overlay) {
            SurfaceView(context).apply {
                setZOrderMediaOverlay(true)
                setZOrderOnTop(true)
            }
        } else {
            TextureView(context).apply {
                isOpaque = false
            }
        }
        return view
    }

    /**
     * Binding the same view again is a no-op; a view is stored even without an engine so startCall
     * or toggleVideo can attach it later, and null detaches the local canvas.
     */
    fun bindLocalVideoView(view: View?) {
        synchronized(lock) {
            if (localVideoView === view) return
            localVideoView = view
            val rtc = engine ?: return
            if (view == null) {
                runCatching {
                    rtc.setupLocalVideo(
                        VideoCanvas(
                            null,
                            VideoCanvas.RENDER_MODE_HIDDEN,
                            0
                        )
                    )
                }
            } else {
                setupLocalVideoIfBound(rtc)
            }
        }
    }

    /**
     * Null removes the saved view and sends a canvas without a view for this uid; a new view is
     * set up at once and then retried on the schedule.
     */
    fun bindRemoteVideoView(uid: Int, view: View?) {
        synchronized(lock) {
            if (remoteVideoViews[uid] === view) return
            if (view == null) {
                remoteVideoViews.remove(uid)
            } else {
                remoteVideoViews[uid] = view
            }
            val rtc = engine ?: return
            val effectiveView = remoteVideoViews[uid]
            runCatching {
                val code = rtc.setupRemoteVideo(
                    VideoCanvas(
                        effectiveView,
                        VideoCanvas.RENDER_MODE_HIDDEN,
                        uid
                    )
                )
                if (code != 0) {
                    android.util.Log.w("TALRAVIA-CallAgora", "setupRemoteVideo failed uid=$uid code=$code")
                }
            }
            if (effectiveView != null) {
                scheduleRemoteBindRetry(uid)
            }
        }
    }

    /**
     * Entry for UI code that recreated or resized a view and wants the saved one attached again.
     */
    fun requestRemoteVideoRebind(uid: Int) {
        scheduleRemoteBindRetry(uid)
    }

    /**
     * Called with the lock held; a different app id destroys the current engine through the static
     * destroy before a new one is created with the shared handler.
     */
    private fun ensureEngine(context: Context, appId: String) {
        if (engine != null && engineAppId == appId) return
        if (engine != null) {
            runCatching { RtcEngine.destroy() }
            engine = null
            engineAppId = null
        }
        engine = RtcEngine.create(context, appId, rtcHandler)
        engineAppId = appId
    }

    /**
     * Saves the original settings once, then forces communication mode, unmutes the microphone and
     * stops Bluetooth SCO before choosing a device.
     */
    private fun configureAudioRouting(preferSpeaker: Boolean) {
        val audioManager = appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        if (previousAudioMode == null) {
            previousAudioMode = audioManager.mode
        }
        if (previousSpeakerOn == null) {
            previousSpeakerOn = audioManager.isSpeakerphoneOn
        }
        if (previousMicrophoneMute == null) {
            previousMicrophoneMute = audioManager.isMicrophoneMute
        }

        runCatching { audioManager.mode = AudioManager.MODE_IN_COMMUNICATION }
        runCatching { audioManager.isMicrophoneMute = false }
        runCatching { audioManager.stopBluetoothSco() }
        // From API 31 a communication device is picked: with preferSpeaker false and no earpiece,
        // e.g. on a tablet, the first wired, Bluetooth SCO or USB headset is used, and with none
        // found the device is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val device = if (preferSpeaker) {
                audioManager.availableCommunicationDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            } else {
                audioManager.availableCommunicationDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
                    ?: audioManager.availableCommunicationDevices.firstOrNull {
                        it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                            it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                            it.type == AudioDeviceInfo.TYPE_USB_HEADSET
                    }
            }
            if (device != null) {
                runCatching { audioManager.setCommunicationDevice(device) }
            } else {
                runCatching { audioManager.clearCommunicationDevice() }
            }
        }
        // The legacy speakerphone flag is set on every API level, in addition to any chosen
        // device.
        runCatching { audioManager.isSpeakerphoneOn = preferSpeaker }
    }

    /**
     * Undoes configureAudioRouting in reverse: the chosen device is cleared first, then speaker,
     * microphone and mode are restored.
     */
    private fun restoreAudioRouting() {
        val audioManager = appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            runCatching { audioManager.clearCommunicationDevice() }
        }
        previousSpeakerOn?.let { runCatching { audioManager.isSpeakerphoneOn = it } }
        previousMicrophoneMute?.let { runCatching { audioManager.isMicrophoneMute = it } }
        // The let returns a non-null Result when a mode was saved, so the fallback to normal mode
        // runs only when nothing was saved.
        previousAudioMode?.let { runCatching { audioManager.mode = it } } ?: runCatching { audioManager.mode = AudioManager.MODE_NORMAL }

        previousAudioMode = null
        previousSpeakerOn = null
        previousMicrophoneMute = null
    }

    /**
     * Uid 0 in the canvas addresses the local camera; without a bound view nothing is set up.
     */
    private fun setupLocalVideoIfBound(rtc: RtcEngine) {
        val localView = localVideoView ?: return
        runCatching {
            val code = rtc.setupLocalVideo(
                VideoCanvas(
                    localView,
                    VideoCanvas.RENDER_MODE_HIDDEN,
                    0
                )
            )
            if (code != 0) {
                android.util.Log.w("TALRAVIA-CallAgora", "setupLocalVideo failed code=$code")
            }
        }
    }

    /**
     * Runs from the main handler; it returns quietly once the engine or the uid's view is gone, so
     * retries left over after endCall or an unbind do nothing.
     */
    private fun bindRemoteIfAvailable(uid: Int) {
        synchronized(lock) {
            val rtc = engine ?: return
            val view = remoteVideoViews[uid] ?: return
            runCatching {
                val code = rtc.setupRemoteVideo(
                    VideoCanvas(
                        view,
                        VideoCanvas.RENDER_MODE_HIDDEN,
                        uid
                    )
                )
                if (code != 0) {
                    android.util.Log.w("TALRAVIA-CallAgora", "bindRemoteIfAvailable failed uid=$uid code=$code")
                }
            }
        }
    }

    /**
     * Each call posts seven binds between 0 and 4000 ms without cancelling earlier ones, e.g. a
     * user join followed by a view bind queues fourteen.
     */
    private fun scheduleRemoteBindRetry(uid: Int) {
        if (uid == 0) return
        // Rebind several times since the remote stream may not be ready on the first attempt
        val delays = longArrayOf(0L, 160L, 420L, 900L, 1600L, 2500L, 4000L)
        for (delayMs in delays) {
            mainHandler.postDelayed({ bindRemoteIfAvailable(uid) }, delayMs)
        }
    }
}
