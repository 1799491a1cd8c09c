/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk), which can't run on this JVM (see
 * Constants.kt): the event handler an engine reports to. The stand-in engine (RtcEngine.kt) calls
 * it on its own event thread. Written from the app's callers.
 */
package io.agora.rtc2

/** Told what happens in the engine's channel; every callback does nothing unless overridden. */
abstract class IRtcEngineEventHandler {
    /** Handed to onLeaveChannel; [totalDuration] is the time spent in the channel, in seconds. */
    class RtcStats(val totalDuration: Int = 0)

    open fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) = Unit

    open fun onUserJoined(uid: Int, elapsed: Int) = Unit

    open fun onUserOffline(uid: Int, reason: Int) = Unit

    open fun onLeaveChannel(stats: RtcStats?) = Unit

    open fun onError(err: Int) = Unit

    open fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) = Unit
}
