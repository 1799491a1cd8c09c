package ru.talravia.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.stubs.backend.BackendStandIn

/** Calls: the call manager on the Agora stand-in, signalling through the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {
    private val backend = BackendStandIn.start()
    private val calls = BackendCallsApi(BackendEndpoints.fromRaw(backend.url), false)
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun stop() {
        TalraviaAgoraCallManager.endCall()
        TalraviaGlobalCallOverlay.clear()
        backend.close()
    }

    /** Waits for the stand-in engine's event thread, then runs the main looper. */
    private fun settle(until: () -> Boolean) {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun inCallControlsAndThePeerJoiningAndLeaving() = runBlocking {
        TalraviaAgoraCallManager.startCall(context, calls, "chataudio1", "call-1", "ann", false, true, true).getOrThrow()
        val peer = RtcEngine.create(context, "standin", object : IRtcEngineEventHandler() {})
        peer.joinChannel(null, "chataudio1", resolveAgoraUid("bob"), ChannelMediaOptions())
        settle { TalraviaAgoraCallManager.state.value.remoteUids.isNotEmpty() }
        var state = TalraviaAgoraCallManager.state.value
        assertEquals(listOf(resolveAgoraUid("bob")), state.remoteUids)
        assertTrue(state.isInCall && state.isVideoEnabled && state.connectedAtMs != null)

        TalraviaAgoraCallManager.toggleMute()
        TalraviaAgoraCallManager.toggleSpeaker()
        TalraviaAgoraCallManager.toggleVideo()
        state = TalraviaAgoraCallManager.state.value
        assertTrue(state.isMuted && state.isSpeakerOn)
        assertFalse(state.isVideoEnabled)

        peer.leaveChannel()
        settle { TalraviaAgoraCallManager.state.value.remoteUids.isEmpty() }
        assertEquals("Собеседник отключился", TalraviaAgoraCallManager.state.value.statusText)
    }
}
