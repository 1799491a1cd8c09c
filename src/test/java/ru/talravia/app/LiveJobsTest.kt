/*
 * Drives the live screens end to end under Robolectric against TestBackend's server. Each test
 * signs in users and often sets up streams, follows or comments directly through BackendLiveApi or
 * BackendUserApi. It then launches AppScreen, reaches a screen by route or by tapping, and checks
 * both the texts shown and the backend's state. The private helpers walk the Compose semantics
 * trees under the activity's decor view, and they read RtcEngine's static channel table by
 * reflection to see which remote videos an engine renders.
 */
package ru.talravia.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendUserApi

/** Going live from the preview, hosting with a viewer, and ending, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class LiveJobsTest {
    /**
     * Runs before every test, so each one starts from TestBackend.reset() and the
     * unstickComposeFrames call.
     */
    @Before
    fun setUp() {
        TestBackend.reset()
        unstickComposeFrames()
    }

    @Test
    fun aHostGoesLiveSeesAViewerThenEnds() {
        val me = TestBackend.signedInUser()
        val fan = TestBackend.signedInUser()
        // Signing me in again after fan makes me, not fan, the last user signed in before launch;
        // the username is the id without its prefix, so uid_ab12 becomes ab12.
        TestBackend.signedInUser(userId = me, username = me.removePrefix("uid_"))
        val liveApi = BackendLiveApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false)
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("live/preview/$me")
            screen.type("Название эфира", "Evening").click("Начать эфир")
            screen.waitForText("Зрители: 0")
            // The host screen showing a count means the stream exists, so the !! holds; fan is
            // passed as the one asking for me's profile stream.
            val stream = runBlocking { liveApi.getProfileStream(me, fan).getOrThrow()!! }
            // Fan joins as a viewer through the API, which should raise the host's count from 0 to
            // 1.
            runBlocking { liveApi.joinViewer(stream.id, fan).getOrThrow() }
            // The count comes over the live socket, whose first connection is slow in a cold test JVM.
            screen.waitForText("Зрители: 1", 30_000)
            // A comment reaches the host over the socket, so it is sent once the socket brought a count:
            // one sent before the socket opened and after the first comments load shows only on reopening.
            runBlocking { liveApi.sendComment(stream.id, fan, fan.removePrefix("uid_"), "Привет").getOrThrow() }
            // The host screen shows a comment as the sender's name, a colon and the text.
            screen.waitForText("${fan.removePrefix("uid_")}: Привет")
            screen.click("Завершить")
            // Polls the backend until the stream is no longer active, which proves the Завершить
            // tap ended it on the server and not only on screen.
            screen.waitUntil { runBlocking { liveApi.getStream(stream.id).getOrThrow()!!.isActive } == false }
            // The stream was read before ending, and its title is the one typed on the preview
            // screen.
            assertEquals("Evening", stream.title)
        }
    }

    @Test
    fun aViewerWatchesCommentsReportsAndLeaves() {
        val host = TestBackend.signedInUser()
        val me = TestBackend.signedInUser()
        val (hostName, myName) = host.removePrefix("uid_") to me.removePrefix("uid_")
        val liveApi = BackendLiveApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false)
        // The host goes live through the API before the app starts, so the watch route below finds
        // a running stream.
        val stream = runBlocking { liveApi.startLive(host, hostName, "Вечер", false).getOrThrow().stream!! }
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("live/watch/$me/${stream.id}")
            // The count that counts this viewer comes over the live socket.
            screen.waitForText(hostName).waitForText("Зрители: 1")
            runBlocking { liveApi.sendComment(stream.id, host, hostName, "Всем привет").getOrThrow() }
            screen.waitForText("$hostName: Всем привет")
            typeComment(screen, "Круто")
            screen.click("Отправить").waitForText("$myName: Круто")
            // The backend holds both comments, oldest first, with the viewer's own comment stored
            // after the host's.
            assertEquals(listOf("Всем привет", "Круто"), runBlocking { liveApi.listComments(stream.id, 10, me) }.getOrThrow().map { it.text })
            screen.click("Пожаловаться")
            // The report is checked in the server's records by kind, reporter and target, since
            // the screen shows no confirmation text that the test waits for.
            screen.waitUntil { TestBackend.standIn.reports.any { it.kind == "live" && it.reporterId == me && it.targetId == stream.id } }
            // Ending from the host's side must reach the open watch screen, which then shows Эфир
            // завершён.
            runBlocking { liveApi.endLive(stream.id, host).getOrThrow() }
            screen.waitForText("Эфир завершён").click("Назад")
            // After going back, the stream's viewer count returns to 0, so leaving the watch
            // screen removes the viewer's presence.
            screen.waitUntil { runBlocking { liveApi.getStream(stream.id).getOrThrow()!!.viewersCount } == 0 }
        }
    }

    @Test
    fun aFollowedHostsLiveShowsInTheFeedAndOpens() {
        val host = TestBackend.signedInUser()
        val me = TestBackend.signedInUser()
        val endpoints = BackendEndpoints.fromRaw(TestBackend.standIn.url)
        // Me follows the host before the host goes live, so the feed has a followed host whose
        // live can be opened from the ЭФИР label.
        runBlocking { BackendUserApi(endpoints, false).followUser(me, host) }
        runBlocking { BackendLiveApi(endpoints, false).startLive(host, host.removePrefix("uid_"), "Вечер", false).getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.waitForText(host.removePrefix("uid_")).click("ЭФИР")
            // The report button and a count of 1 show that the watch screen opened.
            screen.waitForText("Пожаловаться").waitForText("Зрители: 1")
        }
    }

    @Test
    fun aHostsProfileAvatarOpensTheirRunningLive() {
        val host = TestBackend.signedInUser()
        val me = TestBackend.signedInUser()
        runBlocking { BackendLiveApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false).startLive(host, host.removePrefix("uid_"), "Вечер", false).getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("profile/$me/${host.removePrefix("uid_")}")
            // The avatar (the first element without a text) opens the live once the profile knows of it.
            screen.waitUntil {
                // The tap is repeated on every poll, so a tap made before the profile knows of the
                // live is simply retried until the watch screen's report button appears.
                nodes(screen).firstOrNull { node ->
                    node.config.getOrNull(SemanticsActions.OnClick) != null &&
                        node.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
                        node.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty()
                }?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
                "Пожаловаться" in screen.texts()
            }
        }
    }

    @Test
    fun aViewerSeesTheHostsVideoNotAnotherViewers() {
        val host = TestBackend.signedInUser()
        val other = TestBackend.signedInUser()
        val me = TestBackend.signedInUser()
        val stream = runBlocking { BackendLiveApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false).startLive(host, host.removePrefix("uid_"), "Вечер", false).getOrThrow().stream!! }
        // The app's RTC uid of a user, as the live screens make it.
        fun rtcUid(userId: String) = (userId.hashCode() and 0x7fffffff).coerceAtLeast(1)
        // Every engine made here goes into RtcEngine's static channel table, which rtcEngines
        // reads back.
        fun engine() = RtcEngine.create(ApplicationProvider.getApplicationContext(), "standin", object : IRtcEngineEventHandler() {})
        // The host is in the channel, then another viewer joins it before me.
        val hostEngine = engine().apply { joinChannel("t", stream.channelId, rtcUid(host), ChannelMediaOptions()) }
        // Two remote users are in the channel before the app joins: the host first, then another
        // viewer. rtcUid keeps the hash non-negative and lifts 0 to 1, so a hash of -5 gives
        // 2147483643.
        val otherEngine = engine().apply { joinChannel("t", stream.channelId, rtcUid(other), ChannelMediaOptions()) }
        try {
            AppScreen.launch().use { screen ->
                screen.waitForText("Профиль").open("live/watch/$me/${stream.id}")
                // The app's engine is the one in the channel that is neither test engine; its
                // remote canvas keys are the uids it renders.
                val shown = { rtcEngines(stream.channelId).firstOrNull { it !== hostEngine && it !== otherEngine }?.remoteCanvases?.keys }
                screen.waitUntil { shown()?.isNotEmpty() == true }
                // The pause and idle let any later canvas setup happen, so the check below would
                // also catch a canvas added for the other viewer after the host's.
                Thread.sleep(200)
                screen.idle()
                // Exactly the host's uid is rendered, never the other viewer's.
                assertEquals(setOf(rtcUid(host)), shown())
            }
        } finally {
            // Both engines leave even when an assertion fails, so the static table does not carry
            // them into later tests.
            hostEngine.leaveChannel()
            otherEngine.leaveChannel()
        }
    }

    /** The RTC stand-in's engines in [channel]. */
    private fun rtcEngines(channel: String): List<RtcEngine> {
        // The field is read with null as the receiver, so it is a static map shared by all
        // engines; the copy is taken under its lock, so callers get a snapshot, and an unknown
        // channel gives an empty list.
        @Suppress("UNCHECKED_CAST")
        val channels = RtcEngine::class.java.getDeclaredField("channels").apply { isAccessible = true }.get(null) as Map<String, List<RtcEngine>>
        return synchronized(channels) { channels[channel].orEmpty().toList() }
    }

    /** Types [text] into the live's comment field (the screen's only text field). */
    private fun typeComment(screen: AppScreen, text: String) {
        // Picks the first node with a set-text action, relying on this screen having one text
        // field; the text is set through that action rather than by key events.
        val field = nodes(screen).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        // Idling lets Compose take up the new text before the caller taps Отправить.
        screen.idle()
    }

    /**
     * Walks each root level by level: generateSequence yields a list of nodes per depth and stops
     * at the first empty level, so callers' first() finds the shallowest match.
     */
    private fun nodes(screen: AppScreen) = roots(screen.activity.window.decorView).flatMap { root ->
        generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
    }

    /**
     * Descends the view tree depth-first and stops at each Compose root, because the nodes inside
     * it are reached through its semantics owner.
     */
    private fun roots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theHostsOwnLiveInTheFeedHeaderOpensTheHostScreen() {
        val me = TestBackend.signedInUser()
        // Me goes live before launch, so the feed header shows me's own live under В эфире.
        runBlocking { BackendLiveApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false).startLive(me, me.removePrefix("uid_"), "Вечер", false).getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.waitForText("В эфире")
            // My cell's ring is the clickable around its "+".
            nodes(screen).first { node -> node.children.any { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("+") } }
                .config[SemanticsActions.OnClick].action?.invoke()
            // The end button shows that the host screen, not a watch screen, opened.
            screen.waitForText("Завершить")
        }
    }
}
