/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk): its media engine is Android native code
 * that can't load on this JVM and its calls need Agora's servers, so the build leaves the SDK off
 * the class path and this package stands in its place. Here: the constants and the channel join
 * options the app passes to RtcEngine.kt. Written from the app's callers.
 */
package io.agora.rtc2

object Constants {
    const val CHANNEL_PROFILE_COMMUNICATION = 0

    const val CLIENT_ROLE_BROADCASTER = 1

    /** onUserOffline reason: the remote user left on purpose. */
    const val USER_OFFLINE_QUIT = 0

    /** onUserOffline reason: the remote user was lost (not sent by the stand-in). */
    const val USER_OFFLINE_DROPPED = 1

    const val REMOTE_VIDEO_STATE_STOPPED = 0
    const val REMOTE_VIDEO_STATE_STARTING = 1
    const val REMOTE_VIDEO_STATE_DECODING = 2
    const val REMOTE_VIDEO_STATE_FROZEN = 3

    /** joinChannel result: an empty channel name. */
    const val ERR_INVALID_ARGUMENT = -2

    /** joinChannel result: the engine is already in a channel, or was destroyed. */
    const val ERR_JOIN_CHANNEL_REJECTED = -17
}

/** Options of a channel join; the stand-in keeps them with the engine's state. */
class ChannelMediaOptions {
    var channelProfile: Int? = null
    var clientRoleType: Int? = null
    var autoSubscribeAudio: Boolean? = null
    var autoSubscribeVideo: Boolean? = null
    var publishMicrophoneTrack: Boolean? = null
    var publishCameraTrack: Boolean? = null
}
