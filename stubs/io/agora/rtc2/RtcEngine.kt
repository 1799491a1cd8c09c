/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk): its media engine is Android native code
 * that can't load on this JVM and its calls need Agora's servers. This engine carries no audio or
 * video. `create` returns an engine that remembers its handler; joining a channel reports join
 * success to that handler, and the engines of this process in the same channel are reported to
 * each other as joined remote users, and as offline when one leaves. Mute, speaker, video, preview
 * and camera switches record their state, readable from the engine. Events go to the handlers on
 * one event thread, after the call that causes them returns. Written from the app's callers.
 */
package io.agora.rtc2

import android.content.Context
import io.agora.rtc2.video.VideoCanvas
import java.util.concurrent.Executors
import kotlin.random.Random

class RtcEngine private constructor(
    val appId: String,
    private val handler: IRtcEngineEventHandler,
) {
    private var destroyed = false
    private var joinedAtMs = 0L

    /** The channel this engine is in, or null. */
    var channelId: String? = null
        private set

    /** This engine's uid in [channelId]; the one given to joinChannel, or a made one for 0. */
    var localUid: Int = 0
        private set

    var channelProfile: Int? = null
        private set
    var clientRole: Int? = null
        private set
    var mediaOptions: ChannelMediaOptions? = null
        private set
    var isAudioEnabled = false
        private set
    var isLocalAudioMuted = false
        private set
    var isSpeakerphoneOn = false
        private set
    var isVideoEnabled = false
        private set
    var isLocalVideoEnabled = true
        private set
    var isLocalVideoMuted = false
        private set
    var isAllRemoteVideoMuted = false
        private set
    var isPreviewing = false
        private set

    /** Starts on the front camera; each switchCamera turns to the other one. */
    var isFrontCamera = true
        private set
    var localCanvas: VideoCanvas? = null
        private set

    /** The canvas set for each remote uid; a canvas with a null view removes it. */
    val remoteCanvases: Map<Int, VideoCanvas> get() = synchronized(channels) { remoteCanvasesByUid.toMap() }
    private val remoteCanvasesByUid = mutableMapOf<Int, VideoCanvas>()

    fun setChannelProfile(profile: Int): Int = record { channelProfile = profile }

    fun setClientRole(role: Int): Int = record { clientRole = role }

    fun enableAudio(): Int = record { isAudioEnabled = true }

    fun muteLocalAudioStream(muted: Boolean): Int = record { isLocalAudioMuted = muted }

    fun setEnableSpeakerphone(enabled: Boolean): Int = record { isSpeakerphoneOn = enabled }

    fun enableVideo(): Int = record { isVideoEnabled = true }

    fun disableVideo(): Int = record { isVideoEnabled = false }

    fun enableLocalVideo(enabled: Boolean): Int = record { isLocalVideoEnabled = enabled }

    fun muteLocalVideoStream(muted: Boolean): Int = record { isLocalVideoMuted = muted }

    fun muteAllRemoteVideoStreams(muted: Boolean): Int = record { isAllRemoteVideoMuted = muted }

    fun startPreview(): Int = record { isPreviewing = true }

    fun stopPreview(): Int = record { isPreviewing = false }

    fun switchCamera(): Int = record { isFrontCamera = !isFrontCamera }

    fun setupLocalVideo(canvas: VideoCanvas): Int = record { localCanvas = canvas.takeIf { it.view != null } }

    fun setupRemoteVideo(canvas: VideoCanvas): Int = record {
        if (canvas.view == null) remoteCanvasesByUid.remove(canvas.uid) else remoteCanvasesByUid[canvas.uid] = canvas
    }

    /**
     * Joins [channelId] as [uid] (a made uid for 0). Returns 0, then reports join success to this
     * engine's handler, each engine already in the channel to it as a joined user, and it to them.
     */
    fun joinChannel(token: String?, channelId: String, uid: Int, options: ChannelMediaOptions): Int {
        synchronized(channels) {
            if (channelId.isBlank()) return Constants.ERR_INVALID_ARGUMENT
            if (destroyed || this.channelId != null) return Constants.ERR_JOIN_CHANNEL_REJECTED
            val members = channels.getOrPut(channelId) { mutableListOf() }
            val joinedUid = if (uid != 0) uid else generateSequence { Random.nextInt(1, Int.MAX_VALUE) }
                .first { candidate -> members.none { it.localUid == candidate } }
            this.channelId = channelId
            localUid = joinedUid
            mediaOptions = options
            joinedAtMs = System.currentTimeMillis()
            val others = members.toList()
            members += this
            events.execute {
                handler.onJoinChannelSuccess(channelId, joinedUid, 0)
                for (other in others) {
                    handler.onUserJoined(other.localUid, 0)
                    other.handler.onUserJoined(joinedUid, 0)
                }
            }
            return 0
        }
    }

    /** Leaves the channel: the others get onUserOffline(quit), this handler onLeaveChannel. */
    fun leaveChannel(): Int {
        synchronized(channels) { leave(reportToSelf = true) }
        return 0
    }

    private fun leave(reportToSelf: Boolean) {
        val channel = channelId ?: return
        val members = channels[channel] ?: return
        members.remove(this)
        if (members.isEmpty()) channels.remove(channel)
        val leftUid = localUid
        val others = members.toList()
        val stats = IRtcEngineEventHandler.RtcStats(((System.currentTimeMillis() - joinedAtMs) / 1000).toInt())
        channelId = null
        localUid = 0
        remoteCanvasesByUid.clear()
        events.execute {
            for (other in others) other.handler.onUserOffline(leftUid, Constants.USER_OFFLINE_QUIT)
            if (reportToSelf) handler.onLeaveChannel(stats)
        }
    }

    private inline fun record(change: () -> Unit): Int {
        synchronized(channels) { change() }
        return 0
    }

    companion object {
        /** The engines in each channel, by channel name; also the lock of every engine's state. */
        private val channels = mutableMapOf<String, MutableList<RtcEngine>>()

        private val events = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "rtc-stand-in-events").apply { isDaemon = true }
        }

        private var lastCreated: RtcEngine? = null

        /** A new engine that reports to [handler]. */
        @JvmStatic
        fun create(context: Context, appId: String, handler: IRtcEngineEventHandler): RtcEngine =
            synchronized(channels) { RtcEngine(appId, handler).also { lastCreated = it } }

        /** Destroys the engine made last: it leaves its channel and reports nothing more. */
        @JvmStatic
        fun destroy() {
            synchronized(channels) {
                val engine = lastCreated ?: return
                engine.leave(reportToSelf = false)
                engine.destroyed = true
                lastCreated = null
            }
        }
    }
}
