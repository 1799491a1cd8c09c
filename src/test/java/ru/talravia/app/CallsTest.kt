package ru.talravia.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.util.ReflectionHelpers
import androidx.test.core.app.ApplicationProvider
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendEndpoints

/** Calls between users of the backend stand-in, media through the Agora stand-in. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var calls: BackendCallsApi

    @Before
    fun setUp() {
        resetComposeUiDispatcher()
        calls = BackendCallsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        TalraviaAgoraCallManager.endCall()
        TalraviaGlobalCallOverlay.clear()
    }

    /**
     * Compose keeps one UI dispatcher and frame clock per JVM, bound to the Choreographer of the
     * first test; Robolectric makes a new one for each test, so later tests would never recompose.
     */
    private fun resetComposeUiDispatcher() {
        val main = AndroidUiDispatcher.Main
        val dispatcher = main[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(dispatcher, "choreographer", Choreographer.getInstance())
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
        main[MonotonicFrameClock]?.let { ReflectionHelpers.setField(it, "choreographer", Choreographer.getInstance()) }
    }

    /** Runs the main looper until [until] holds (the stand-ins answer on their own threads). */
    private fun settle(until: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(25)
        }
        error("condition not met")
    }

    private fun state(chatId: String) = runBlocking { calls.getCallState(chatId).getOrThrow() }

    private fun invite(callId: String, caller: String, callee: String, chatId: String, type: String = "audio") = runBlocking {
        assertTrue(calls.sendInvite(callId, caller, callee, caller, chatId, "chataudio$chatId", type).getOrThrow().ok)
        CallPushPayload(chatId, callId, "chataudio$chatId", caller, callee, caller, type)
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

    @Test
    fun incomingCallRingsIsAnsweredFromTheNotificationAndHungUpFromTheOngoingOne() {
        val bob = TestBackend.signedInUser("bob")
        val ann = TestBackend.signedInUser("ann")
        val payload = invite("call-2", bob, ann, "c2")
        assertEquals(IncomingMarkResult.Accepted, CallPushState.markIncoming(payload.callId))
        CallPushNotifier.showIncoming(context, payload)
        val manager = context.getSystemService(NotificationManager::class.java)
        val ringing = shadowOf(manager).getNotification(callNotificationId(payload.callId))
        assertEquals(SystemCallActivity::class.java.name, shadowOf(ringing.fullScreenIntent).savedIntent.component!!.className)

        // The notification's answer button opens the call activity, which answers at once.
        val answer = Intent(context, SystemCallActivity::class.java).setAction("ru.talravia.app.ACTION_CALL_ANSWER").putCallPayload(payload)
        Robolectric.buildActivity(SystemCallActivity::class.java, answer).setup().use { controller ->
            settle { state("c2")?.status == "accepted" && TalraviaGlobalCallOverlay.state.value != null }
            assertEquals(ann, TalraviaGlobalCallOverlay.state.value!!.session.calleeId)

            val hangup = Intent(context, CallActionReceiver::class.java).setAction("ru.talravia.app.ACTION_CALL_HANGUP").putCallPayload(payload)
            context.sendBroadcast(hangup)
            settle { state("c2")?.status == "ended" && controller.get().isFinishing }
        }
        assertNull(TalraviaGlobalCallOverlay.state.value)
        assertNull(shadowOf(manager).getNotification(callNotificationId(payload.callId)))
    }

    @Test
    fun declineFromTheNotificationEndsTheCallAndALaterInviteForItIsStale() {
        val bob = TestBackend.signedInUser("bob")
        val ann = TestBackend.signedInUser("ann")
        val payload = invite("call-3", bob, ann, "c3")
        assertEquals(IncomingMarkResult.Accepted, CallPushState.markIncoming(payload.callId))
        assertEquals(IncomingMarkResult.Duplicate, CallPushState.markIncoming(payload.callId))
        val decline = Intent(context, CallActionReceiver::class.java).setAction("ru.talravia.app.ACTION_CALL_DECLINE").putCallPayload(payload)
        context.sendBroadcast(decline)
        settle { state("c3")?.status == "declined" }
        assertEquals(IncomingMarkResult.Stale, CallPushState.markIncoming(payload.callId))
    }

    @Test
    fun minimizedCallExpandsFromTheMiniBarAndEndsWhenThePeerHangsUp() {
        val ann = TestBackend.signedInUser("ann")
        val bob = TestBackend.signedInUser("bob")
        val payload = invite("call-4", ann, bob, "c4")
        val session = ChatCallSession("c4", "call-4", payload.channelId, ann, bob, true, false, "bob", null, false)
        AppScreen.launch().use { screen ->
            TalraviaGlobalCallOverlay.show(session, ann, "ann", isExpanded = false)
            screen.click("bob")
            screen.waitForText("Свернуть")
            screen.click("Свернуть").waitUntil { TalraviaGlobalCallOverlay.state.value?.isExpanded == false }

            runBlocking { calls.setCallState("c4", requestId = "call-4", status = "ended") }
            screen.waitUntil { TalraviaGlobalCallOverlay.state.value == null }
            assertTrue(CallPushState.isMarkedEnded("call-4"))
        }
    }

    @Test
    fun theContactsTabOfCallsModeShowsTheCardThatAsksForContacts() {
        TestBackend.signedInUser("callcards1")
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Calls").click("Контакты").click("Разрешить доступ")
            assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen.activity).lastRequestedPermission.requestedPermissions.single())
        }
    }
}
