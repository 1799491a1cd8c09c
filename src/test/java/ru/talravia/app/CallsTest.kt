/*
 * Checks calls between users against the backend held by TestBackend, with media going through an
 * RtcEngine that records its switches. Each test sets up a call's server state with
 * BackendCallsApi invites or state changes. It then acts on the call from MainActivity through
 * AppScreen, from SystemCallActivity, from notification broadcasts or from FCM pushes, and polls
 * both the server's call state and the shared TalraviaGlobalCallOverlay and
 * TalraviaAgoraCallManager objects. Those objects persist across tests, so tearDown ends the call
 * and clears the overlay. setUp rebinds Compose's main dispatcher, resets the backend and grants
 * the call permissions before any screen starts.
 */
package ru.talravia.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Choreographer
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.util.ReflectionHelpers
import androidx.test.core.app.ApplicationProvider
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi

/** Calls between users of the backend stand-in, media through the Agora stand-in. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {
    /**
     * The application context that shadowOf uses to grant permissions and that notifications and
     * broadcasts go through.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Built anew in setUp on the freshly reset backend's URL; the test's own view of call state.
     */
    private lateinit var calls: BackendCallsApi

    @Before
    fun setUp() {
        // Must run before any Compose UI starts in this test; otherwise recomposition stays tied
        // to an earlier test's Choreographer.
        resetComposeUiDispatcher()
        // TestBackend.reset() provides the URL, so calls and the app share one fresh backend.
        calls = BackendCallsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        // Granted up front so the call and notification paths run without permission prompts.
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
        // AndroidUiDispatcher.Main is a context whose interceptor is the dispatcher and which also
        // holds a MonotonicFrameClock.
        val main = AndroidUiDispatcher.Main
        val dispatcher = main[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(dispatcher, "choreographer", Choreographer.getInstance())
        // Clears both scheduled flags along with the new Choreographer, so no dispatch marked as
        // pending on an earlier Choreographer stops a new one from being scheduled.
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
        // The frame clock has its own choreographer field; it is rebound too so frame waits
        // resume.
        main[MonotonicFrameClock]?.let { ReflectionHelpers.setField(it, "choreographer", Choreographer.getInstance()) }
    }

    /** Runs the main looper until [until] holds (the stand-ins answer on their own threads). */
    private fun settle(until: () -> Boolean) {
        // Up to 200 tries with a 25 ms sleep each, at least about five seconds, before the error.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(25)
        }
        // Reached only when no try saw the condition hold.
        error("condition not met")
    }

    /**
     * Blocks for the server's call state. getOrThrow turns a failed request into a test failure.
     */
    private fun state(chatId: String) = runBlocking { calls.getCallState(chatId).getOrThrow() }

    /**
     * Sends the invite with the caller in both the caller and initiator places, on channel
     * "chataudio" + chatId; chat "c2" gives "chataudioc2". The returned payload repeats the same
     * values, as a push for this invite would carry them.
     */
    private fun invite(callId: String, caller: String, callee: String, chatId: String, type: String = "audio") = runBlocking {
        assertTrue(calls.sendInvite(callId, caller, callee, caller, chatId, "chataudio$chatId", type).getOrThrow().ok)
        CallPushPayload(chatId, callId, "chataudio$chatId", caller, callee, caller, type)
    }

    /** The Agora stand-in engine of the call manager, whose recorded switches the buttons set. */
    private fun engine() = ReflectionHelpers.getField<RtcEngine>(TalraviaAgoraCallManager, "engine")

    /** Drags with touch events from the centre of [view] by ([dx], [dy]): a pointerInput gesture lacks semantics. */
    private fun AppScreen.drag(view: View, dx: Float, dy: Float) {
        // A clipped layer takes touches inside its outline, sized when the layer is drawn; Robolectric
        // draws nothing, so the layers of the view's node are recorded here.
        val node = view.parent.javaClass.getMethod("getLayoutNode").invoke(view.parent)
        // Walks from the outer coordinator through each wrapped one and updates the display list
        // of every layer it finds. This sizes the layers' touch outlines so the drag lands on the
        // node.
        generateSequence(node.javaClass.methods.first { it.name.startsWith("getOuterCoordinator") }.invoke(node)) { c ->
            c.javaClass.getMethod("getWrapped\$ui_release").invoke(c)
        }.mapNotNull { it.javaClass.getMethod("getLayer").invoke(it) }.forEach { it.javaClass.getMethod("updateDisplayList").invoke(it) }
        // The view's centre in window coordinates. A 60 x 40 view at (100, 200) gives (130, 220).
        val at = IntArray(2).also(view::getLocationInWindow).let { (x, y) -> x + view.width / 2f to y + view.height / 2f }
        val down = SystemClock.uptimeMillis()
        (0..5).forEach { step ->
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 5 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // f runs 0, 0.25, 0.5, 0.75, 1, 1: four moves reach the full offset, and UP is sent at
            // that same end point.
            val f = minOf(step, 4) / 4f
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.first + dx * f, at.second + dy * f, 0))
            idle()
        }
    }

    @Test
    fun inCallControlsOfTheCallScreenAndThePeerJoiningAndLeaving() {
        // Ann is the signed-in caller, and bob exists on the server only as the callee.
        val ann = TestBackend.signedInUser("callann1")
        val payload = invite("call-1", ann, "uid_callbob1".also { TestBackend.standIn.createUser(it, "callbob1") }, "c1", "video")
        AppScreen.launch().use { screen ->
            runBlocking { TalraviaAgoraCallManager.startCall(context, calls, payload.channelId, "call-1", ann, false, true, true).getOrThrow() }
            // Shows the call screen expanded, with bob named as the peer.
            TalraviaGlobalCallOverlay.show(ChatCallSession("c1", "call-1", payload.channelId, ann, payload.calleeId, true, true, "callbob1", null, false), ann, "callann1", isExpanded = true)
            // A second engine plays bob joining the same channel.
            val peer = RtcEngine.create(context, "standin", object : IRtcEngineEventHandler() {})
            peer.joinChannel(null, payload.channelId, resolveAgoraUid("bob"), ChannelMediaOptions())
            // Waits until ann's call manager reports bob's Agora uid as the only remote user.
            screen.waitUntil { TalraviaAgoraCallManager.state.value.remoteUids == listOf(resolveAgoraUid("bob")) }
            assertTrue(TalraviaAgoraCallManager.state.value.let { it.isInCall && it.isVideoEnabled && it.connectedAtMs != null })

            // Recorded before switching cameras, so the check below works from either starting
            // camera.
            val front = engine().isFrontCamera
            screen.click("Микрофон").click("Динамик").click("Сменить камеру")
            // Each button is checked against the engine's recorded switch: mute, speakerphone, and
            // a camera other than the one recorded before.
            assertTrue(engine().isLocalAudioMuted && engine().isSpeakerphoneOn && engine().isFrontCamera != front)

            peer.leaveChannel()
            // The peer's leaving shows up as a status text on the call screen.
            screen.waitForText("Собеседник отключился")
            // The local preview (the stand-in's overlay SurfaceView) starts at the top right; dragged left and down, it moves.
            fun preview(): View = generateSequence(listOf<View>(screen.activity.window.decorView)) { level ->
                level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }.ifEmpty { null }
            }.flatten().first { it is SurfaceView }
            val before = IntArray(2).also(preview()::getLocationInWindow).toList()
            screen.drag(preview(), -80f, 80f)
            val after = IntArray(2).also(preview()::getLocationInWindow).toList()
            // Dragging by -80 on x and +80 on y should lower x and raise y; the message shows both
            // positions.
            assertTrue("$before -> $after", after[0] < before[0] && after[1] > before[1])
            screen.click("Камера")
            // Turning the camera off should disable local video, mute it and stop the preview.
            assertTrue(!engine().isLocalVideoEnabled && engine().isLocalVideoMuted && !engine().isPreviewing)
            // The call screen's own hang-up ends the call for both sides.
            screen.click("Завершить").waitUntil { state("c1").status == "ended" }
            // Ending the call also takes the overlay down.
            assertNull(TalraviaGlobalCallOverlay.state.value)
        }
    }

    @Test
    fun incomingCallRingsIsAnsweredFromTheNotificationAndHungUpFromTheOngoingOne() {
        // Bob calls ann, so ann is the callee answering on this device.
        val bob = TestBackend.signedInUser("bob")
        val ann = TestBackend.signedInUser("ann")
        val payload = invite("call-2", bob, ann, "c2")
        // The first mark for a call id is Accepted, which lets it ring.
        assertEquals(IncomingMarkResult.Accepted, CallPushState.markIncoming(payload.callId))
        CallPushNotifier.showIncoming(context, payload)
        val manager = context.getSystemService(NotificationManager::class.java)
        val ringing = shadowOf(manager).getNotification(callNotificationId(payload.callId))
        // The ringing notification's full-screen intent targets SystemCallActivity, the screen
        // shown over the lock screen.
        assertEquals(SystemCallActivity::class.java.name, shadowOf(ringing.fullScreenIntent).savedIntent.component!!.className)

        // The notification's answer button opens the call activity, which answers at once.
        val answer = Intent(context, SystemCallActivity::class.java).setAction("ru.talravia.app.ACTION_CALL_ANSWER").putCallPayload(payload)
        // setup() creates, starts and resumes the activity with the answer action, and use closes
        // the controller afterwards.
        Robolectric.buildActivity(SystemCallActivity::class.java, answer).setup().use { controller ->
            settle { state("c2")?.status == "accepted" && TalraviaGlobalCallOverlay.state.value != null }
            assertEquals(ann, TalraviaGlobalCallOverlay.state.value!!.session.calleeId)

            val hangup = Intent(context, CallActionReceiver::class.java).setAction("ru.talravia.app.ACTION_CALL_HANGUP").putCallPayload(payload)
            // Hang-up comes as a broadcast to CallActionReceiver, as from the ongoing
            // notification's button.
            context.sendBroadcast(hangup)
            // The call ends on the server and the call activity finishes itself.
            settle { state("c2")?.status == "ended" && controller.get().isFinishing }
        }
        assertNull(TalraviaGlobalCallOverlay.state.value)
        // The call's notification has been cancelled.
        assertNull(shadowOf(manager).getNotification(callNotificationId(payload.callId)))
    }

    @Test
    fun declineFromTheNotificationEndsTheCallAndALaterInviteForItIsStale() {
        val bob = TestBackend.signedInUser("bob")
        val ann = TestBackend.signedInUser("ann")
        val payload = invite("call-3", bob, ann, "c3")
        assertEquals(IncomingMarkResult.Accepted, CallPushState.markIncoming(payload.callId))
        // A second mark for the same id reports Duplicate, so a repeated push does not ring twice.
        assertEquals(IncomingMarkResult.Duplicate, CallPushState.markIncoming(payload.callId))
        val decline = Intent(context, CallActionReceiver::class.java).setAction("ru.talravia.app.ACTION_CALL_DECLINE").putCallPayload(payload)
        // Declining goes as a broadcast, as from the notification's decline button, without
        // opening any activity.
        context.sendBroadcast(decline)
        settle { state("c3")?.status == "declined" }
        // After the decline, the call id counts as ended, so a late invite push for it is Stale.
        assertEquals(IncomingMarkResult.Stale, CallPushState.markIncoming(payload.callId))
    }

    /** Clicks the element of [activity]'s window described as [label] once it is laid out (AppScreen reads MainActivity only). */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun clickIn(activity: android.app.Activity, label: String) {
        // Searches every Compose root in the activity's window, laying each one out first. It
        // returns the first merged node whose content description holds the label and that has a
        // click action, or null.
        fun node() = (activity.window.decorView as ViewGroup).let { generateSequence(listOf<View>(it)) { level ->
            level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }.ifEmpty { null } }
        }.flatten().filterIsInstance<RootForTest>().onEach { it.measureAndLayoutForTest() }.flatMap { root ->
            generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
        }.firstOrNull { label in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() && it.config.getOrNull(SemanticsActions.OnClick) != null }
        // Sends apply notifications on each try so state written outside composition reaches the
        // tree before the search.
        settle { Snapshot.sendApplyNotifications(); node() != null }
        node()!!.config[SemanticsActions.OnClick].action?.invoke()
    }

    @Test
    fun declineFromTheFullScreenCallActivityEndsTheCall() {
        val payload = invite("call-5", TestBackend.signedInUser("callbob5"), TestBackend.signedInUser("callann5"), "c5")
        // The open action only shows the incoming-call screen; unlike the answer action, it does
        // not answer.
        val incoming = Intent(context, SystemCallActivity::class.java).setAction("ru.talravia.app.ACTION_CALL_OPEN").putCallPayload(payload)
        Robolectric.buildActivity(SystemCallActivity::class.java, incoming).setup().use { controller ->
            clickIn(controller.get(), "Decline")
            // Declining updates the server and finishes the activity.
            settle { state("c5")?.status == "declined" && controller.get().isFinishing }
        }
        // Declining here also marks the call ended in CallPushState.
        assertTrue(CallPushState.isMarkedEnded("call-5"))
    }

    @Test
    fun minimizedCallExpandsFromTheMiniBarAndEndsWhenThePeerHangsUp() {
        val ann = TestBackend.signedInUser("ann")
        val bob = TestBackend.signedInUser("bob")
        val payload = invite("call-4", ann, bob, "c4")
        val session = ChatCallSession("c4", "call-4", payload.channelId, ann, bob, true, false, "bob", null, false)
        AppScreen.launch().use { screen ->
            TalraviaGlobalCallOverlay.show(session, ann, "ann", isExpanded = false)
            // Clicking the peer's name in the mini bar expands the call screen.
            screen.click("bob")
            screen.waitForText("Свернуть")
            // Minimizing clears isExpanded but keeps the overlay.
            screen.click("Свернуть").waitUntil { TalraviaGlobalCallOverlay.state.value?.isExpanded == false }

            // A server-side "ended" acts as the peer hanging up, with no action in the UI.
            runBlocking { calls.setCallState("c4", requestId = "call-4", status = "ended") }
            screen.waitUntil { TalraviaGlobalCallOverlay.state.value == null }
            // Ending the call this way also marks it ended in CallPushState.
            assertTrue(CallPushState.isMarkedEnded("call-4"))
        }
    }

    @Test
    fun theContactsTabOfCallsModeShowsTheCardThatAsksForContacts() {
        TestBackend.signedInUser("callcards1")
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Calls").click("Контакты").click("Разрешить доступ")
            // Exactly one permission was requested, and it is READ_CONTACTS.
            assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen.activity).lastRequestedPermission.requestedPermissions.single())
        }
    }

    /**
     * Sorting makes the id the same from both sides: chatWith("b", "a") and chatWith("a", "b")
     * both give "a-b".
     */
    private fun chatWith(me: String, peer: String) = listOf(me, peer).sorted().joinToString("-")

    @Test
    fun aVoiceCallFromThePrivateChatHeaderRingsThePeer() {
        val ann = TestBackend.signedInUser("callann11")
        val bob = "uid_callbob11".also { TestBackend.standIn.createUser(it, "callbob11") }
        val chatId = chatWith(ann, bob)
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$ann/$chatId/$bob").click("Аудиозвонок")
            screen.waitUntil { TalraviaGlobalCallOverlay.state.value?.session?.isOutgoing == true }
            val call = state(chatId)
            // The server holds a ringing audio call from ann to bob.
            assertEquals(listOf("ringing", ann, bob, "audio"), listOf(call.status, call.callerId, call.calleeId, call.callType))
            // Minimized, the caller hangs up from the mini bar's own button.
            screen.click("Свернуть").click("Завершить").waitUntil { state(chatId).status == "ended" }
            assertNull(TalraviaGlobalCallOverlay.state.value)
        }
    }

    @Test
    fun aSecondCallFromTheSameOpenChatRingsAfterTheFirstEnds() {
        val ann = TestBackend.signedInUser("callann24")
        val bob = "uid_callbob24".also { TestBackend.standIn.createUser(it, "callbob24") }
        val chatId = chatWith(ann, bob)
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$ann/$chatId/$bob").click("Аудиозвонок")
            screen.waitUntil { TalraviaGlobalCallOverlay.state.value != null }
            // The first call has to end before the second one is started.
            screen.click("Завершить").waitUntil { state(chatId).status == "ended" }
            // The overlay shows only once the server took the second call's invite.
            screen.click("Видеозвонок").waitUntil { TalraviaGlobalCallOverlay.state.value?.session?.isVideo == true }
            // The new call's id as the app chose it; the server must then ring that call and not
            // the old one.
            val second = TalraviaGlobalCallOverlay.state.value!!.session.callId
            screen.waitUntil { state(chatId).let { it.requestId == second && it.status == "ringing" } }
        }
    }

    @Test
    fun aCallStartedAsTheChatClosesStillShowsAndEnds() {
        val ann = TestBackend.signedInUser("callann30")
        val bob = "uid_callbob30".also { TestBackend.standIn.createUser(it, "callbob30") }
        val chatId = chatWith(ann, bob)
        AppScreen.launch().use { screen ->
            TestBackend.standIn.hold("/calls/rtc-token")
            screen.open("chat/private/$ann/$chatId/$bob").click("Аудиозвонок").waitUntil { state(chatId).status == "ringing" }
            // Leaves the chat while the call is ringing and waiting on the held path.
            screen.activity.onBackPressedDispatcher.onBackPressed()
            // Waits until the current route is no longer a private chat.
            screen.waitUntil { screen.navController().currentBackStackEntry?.destination?.route?.startsWith("chat/private") == false }
            TestBackend.standIn.release()
            // Once the held response goes through, the overlay shows the call the server is
            // ringing, even though the chat is gone.
            screen.waitUntil { TalraviaGlobalCallOverlay.state.value?.session?.callId == state(chatId).requestId }
            screen.click("Завершить").waitUntil { state(chatId).status == "ended" }
            // Reopening the chat must allow a fresh call after the earlier one ended.
            screen.open("chat/private/$ann/$chatId/$bob").click("Аудиозвонок")
            screen.waitUntil { state(chatId).status == "ringing" && TalraviaGlobalCallOverlay.state.value?.session?.callId == state(chatId).requestId }
        }
    }

    @Test
    fun anIncomingCallIsDeclinedThenAnsweredInsideThePrivateChat() {
        val ann = TestBackend.signedInUser("callann12")
        val bob = "uid_callbob12".also { TestBackend.standIn.createUser(it, "callbob12") }
        val chatId = chatWith(ann, bob)
        // Bob's invite exists before launch, so the chat opens on an incoming call.
        invite("call-12a", bob, ann, chatId)
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$ann/$chatId/$bob").clickInWindows("Отклонить")
            screen.waitUntil { state(chatId).status == "declined" }
            // A second invite, this time video, for the same chat.
            invite("call-12b", bob, ann, chatId, "video")
            // The chat polls the call state every 2 s; a slow poll in a long run once took over 10 s.
            screen.clickInWindows("Принять", timeoutMs = 30_000)
            // Answering must both update the server and show the overlay for call-12b, not the
            // declined call.
            screen.waitUntil { state(chatId).status == "accepted" && TalraviaGlobalCallOverlay.state.value?.session?.callId == "call-12b" }
        }
    }

    @Test
    fun theCallScreenInvitesAFollowerAndShowsTheCallFullAtEight() {
        val ann = TestBackend.signedInUser("callann13")
        val carol = "uid_callcarol13".also { TestBackend.standIn.createUser(it, "callcarol13") }
        // Ann follows carol, so carol is in the list of people she can invite.
        runBlocking { BackendUserApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false).follow(ann, carol).getOrThrow() }
        val payload = invite("call-13", ann, "uid_callbob13".also { TestBackend.standIn.createUser(it, "callbob13") }, "c13")
        val session = ChatCallSession("c13", "call-13", payload.channelId, ann, payload.calleeId, true, false, "callbob13", null, false)
        AppScreen.launch().use { screen ->
            TalraviaGlobalCallOverlay.show(session, ann, "callann13", isExpanded = true)
            // The first click opens the invite list and waits for carol's handle.
            screen.click("Пригласить").waitForText("@callcarol13")
            // The second click is the invite button inside the list.
            screen.clickInWindows("Пригласить", inActivity = true)
            screen.waitUntil { ShadowToast.getTextOfLatestToast() == "Приглашён: @callcarol13" }
            // Seven more people answer: with the caller that is eight, and the list marks the call full.
            (1..7).forEach { n ->
                val id = "uid_callp13_$n".also { TestBackend.standIn.createUser(it, "callp13_$n") }
                // Each accept adds another participant on the server for call-13.
                runBlocking { calls.sendAccepted("c13", "call-13", ann, id, payload.channelId, "audio").getOrThrow() }
            }
            // Eight people fill the call: the list shows the full banner and "no places" for the
            // remaining entries.
            screen.waitForText("Звонок заполнен").waitForText("Нет мест")
        }
    }

    @Test
    fun anInvitePushRingsAndATerminalPushForThatCallStopsIt() {
        val ann = TestBackend.signedInUser("callann14")
        // Creates the messaging service directly, so pushes go straight to onMessageReceived.
        val service = Robolectric.buildService(TalraviaFirebaseMessagingService::class.java).create().get()
        fun push(vararg data: Pair<String, String>) =
            service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        // An invite push for ann posts a notification with a full-screen intent.
        push("type" to "call_invite", "callID" to "call-14", "chatID" to "c14", "callerID" to "uid_x14", "calleeID" to ann)
        assertNotNull(manager.getNotification(callNotificationId("call-14")).fullScreenIntent)
        // An "ended" event carrying a call type is a terminal marker, not another invite.
        push("event" to "call-ended", "callID" to "call-14", "callType" to "audio")
        // The terminal push cancels the ringing notification.
        assertNull(manager.getNotification(callNotificationId("call-14")))
        assertTrue(CallPushState.isMarkedEnded("call-14"))
        // A late terminal push for that call leaves the call running now as it is; one for this call ends it.
        val payload = invite("call-14b", ann, "uid_callbob14".also { TestBackend.standIn.createUser(it, "callbob14") }, "c14b")
        // Starts a separate live call, call-14b, for the late push below to hit or miss.
        runBlocking { TalraviaAgoraCallManager.startCall(context, calls, payload.channelId, "call-14b", ann, false, false, true).getOrThrow() }
        push("event" to "call-ended", "callID" to "call-14")
        // The late "ended" for call-14 leaves the status text of call-14b as it was.
        assertNotEquals("Звонок завершён", TalraviaAgoraCallManager.state.value.statusText)
        push("event" to "call-ended", "callID" to "call-14b")
        // An "ended" push for the running call ends it.
        assertEquals("Звонок завершён", TalraviaAgoraCallManager.state.value.statusText)
    }

    @Test
    fun callsModeListsTheLastCallOfAChatAsMissed() {
        val ann = TestBackend.signedInUser("callann15")
        val bob = "uid_callbob15".also { TestBackend.standIn.createUser(it, "callbob15") }
        val chatId = chatWith(ann, bob)
        // A message first makes the chat exist, so it appears in the chats list.
        runBlocking { BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false).sendPrivateTextMessage(chatId, bob, ann, "hi").getOrThrow() }
        invite("call-15", bob, ann, chatId, "video")
        // Bob ends the video call before ann answers, leaving it missed on her side.
        runBlocking { calls.sendEnded(chatId, "call-15", bob, ann, "video", bob).getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").waitForText("callbob15").click("Calls")
            screen.waitForText("Недавние звонки").waitForText("Пропущенный видеозвонок")
        }
    }

    @Test
    fun callsModeOpenedBeforeTheChatsLoadListsTheirCallsOnceTheyArrive() {
        val ann = TestBackend.signedInUser("callann32")
        val bob = "uid_callbob32".also { TestBackend.standIn.createUser(it, "callbob32") }
        val chatId = chatWith(ann, bob)
        runBlocking { BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false).sendPrivateTextMessage(chatId, bob, ann, "hi").getOrThrow() }
        invite("call-32", bob, ann, chatId)
        runBlocking { calls.sendEnded(chatId, "call-32", bob, ann, "audio", bob).getOrThrow() }
        AppScreen.launch().use { screen ->
            TestBackend.standIn.hold("/chat/private/list-basic")
            // With no chats loaded yet, calls mode shows its empty message.
            screen.click("Чаты").click("Calls").waitForText("Звонков пока нет")
            TestBackend.standIn.release()
            // Once the held list goes through, the missed audio call appears without reopening the
            // mode.
            screen.waitForText("Пропущенный звонок")
        }
    }
}
