package ru.talravia.app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi

/** Each screen with a UI snapshot shows it at the next start while the server has not answered yet. */
@RunWith(RobolectricTestRunner::class)
class UiSnapshotsTest {
    /**
     * A getter, so the application context is fetched each time it is used instead of being stored
     * with the instance.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var endpoints: BackendEndpoints
    /**
     * Builds a new client from the current endpoints on each access, so it always targets the
     * address set in setUp.
     */
    private val chats get() = BackendChatsApi(endpoints, false)

    @Before
    fun setUp() {
        endpoints = BackendEndpoints.fromRaw(TestBackend.reset().url)
    }

    /**
     * Opens a screen and finds its content through [openAndFind] until [stored] finds the snapshot,
     * then starts the app again with the requests to [held] unanswered: the content shows from the snapshot.
     */
    private fun shownFromSnapshot(vararg held: String, stored: () -> Boolean, openAndFind: (AppScreen) -> Unit) {
        // First launch with a live backend: openAndFind drives the screen, then waitUntil blocks
        // until stored() sees the snapshot, and use closes this screen before the second launch.
        AppScreen.launch().use { screen ->
            openAndFind(screen)
            screen.waitUntil { stored() }
        }
        // Holding starts only after the first launch has closed, so the snapshot was built from
        // real answers.
        TestBackend.standIn.hold(*held)
        try {
            AppScreen.launch().use(openAndFind)
        } finally {
            TestBackend.standIn.release()
        }
    }

    /** Whether a recommendations tile (the search tab's only long-pressable node besides its field) is on screen. */
    private fun AppScreen.hasTile(): Boolean {
        // Walks the view tree depth first and collects each Compose RootForTest, not descending
        // below one; any other non-group view gives an empty list.
        fun roots(view: View): List<RootForTest> =
            if (view is RootForTest) listOf(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
        // Visits each root's semantics tree one level at a time until a level has no children; a
        // node counts as a tile when it has OnLongClick but no SetText, which rules out the text
        // field.
        return roots(activity.window.decorView).any { root ->
            generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten().any { it.config.getOrNull(SemanticsActions.OnLongClick) != null && it.config.getOrNull(SemanticsActions.SetText) == null }
        }
    }

    /**
     * The chat id is both ids sorted and joined by a hyphen, so either order gives one id, e.g.
     * "uid_snap_c1" and "uid_snap_c1b" give "uid_snap_c1-uid_snap_c1b"; the peer's username is its
     * id without "uid_".
     */
    private fun privateChat(me: String, peer: String, vararg texts: String): String =
        listOf(me, peer).sorted().joinToString("-").also { chatId ->
            TestBackend.standIn.createUser(peer, peer.removePrefix("uid_"))
            // Each text is sent in order from the peer to me, so the last argument becomes the
            // newest message; a failed send fails the test.
            runBlocking { texts.forEach { chats.sendPrivateTextMessage(chatId, peer, me, it).getOrThrow() } }
        }

    @Test
    fun searchRecommendations() {
        val me = TestBackend.signedInUser("snap_s1")
        // A second user owns the post, so the recommendation comes from someone other than the
        // signed-in user.
        TestBackend.standIn.createUser("uid_snap_s1a", "snap_s1a")
        val media = "${endpoints.apiBaseUrl}/storage/object/snap_s1.jpg"
        runBlocking { BackendPostsApi(endpoints, false).createPost("p_snap_s1", "uid_snap_s1a", "view", listOf(media), "i", media, media).getOrThrow() }
        shownFromSnapshot("/posts/recommended", stored = {
            AppUiCacheStore.readSearchRecommendations(context, me).isNotEmpty()
        }) { it.click("Поиск").waitUntil { it.hasTile() } }
    }

    @Test
    fun reels() {
        val me = TestBackend.signedInUser("snap_r1")
        val media = "${endpoints.apiBaseUrl}/m/p_snap_r1.mp4"
        runBlocking {
            BackendPostsApi(endpoints, false).createPost("p_snap_r1", me, "waves at dusk", listOf(media), "video", "", "").getOrThrow()
            // getOrThrow fails the test here, before any launch, if the reel feed item for this
            // post cannot be resolved for me.
            BackendReelsApi(endpoints, false).getReelFeedItemResolved("p_snap_r1", me).getOrThrow()
        }
        // Matching on sourcePostId requires this post's reel in the snapshot, not just any stored
        // reel.
        shownFromSnapshot("/api/reels/feed", stored = {
            AppUiCacheStore.readReelsSnapshot(context, me)?.reels.orEmpty().any { it.sourcePostId == "p_snap_r1" }
        }) { it.click("Reels").waitForText("waves at dusk") }
    }

    @Test
    fun chatsList() {
        val me = TestBackend.signedInUser("snap_c1")
        privateChat(me, "uid_snap_c1b", "hi from the list")
        // The snapshot must hold the peer's user entry, since the second launch waits for the
        // peer's name as well as the last text.
        shownFromSnapshot("/chat/private/list-basic", stored = {
            AppUiCacheStore.readChatsListSnapshot(context, me)?.peerUsers?.containsKey("uid_snap_c1b") == true
        }) { it.click("Чаты").waitForText("snap_c1b").waitForText("hi from the list") }
    }

    @Test
    fun privateThread() {
        val me = TestBackend.signedInUser("snap_p1")
        val chatId = privateChat(me, "uid_snap_p1b", "an older line", "the newest line")
        // The check requires the peer handle and both messages, so the second launch can show the
        // older line without the held message list.
        shownFromSnapshot("/chat/private/messages/list", stored = {
            AppUiCacheStore.readPrivateChatThreadSnapshot(context, me, chatId, "uid_snap_p1b")?.let { it.peerHandle == "snap_p1b" && it.messages.size == 2 } == true
        }) { it.click("Чаты").click("the newest line").waitForText("an older line") }
    }

    @Test
    fun groupThread() {
        val me = TestBackend.signedInUser("snap_g1")
        TestBackend.standIn.createUser("uid_snap_g1b", "snap_g1b")
        runBlocking {
            // The other user creates the group with me as a member, and both messages come from
            // that user to the two ids.
            chats.createGroupChat("grp_snap_g1", "uid_snap_g1b", "Snap Hikers", listOf(me), "group").getOrThrow()
            listOf("an older line", "the newest line").forEach {
                chats.sendGroupTextMessage("grp_snap_g1", "uid_snap_g1b", listOf(me, "uid_snap_g1b"), "Snap Hikers", it).getOrThrow()
            }
        }
        // Both the group info path and the message list are held, so the name, the older line and
        // the member count text must all come from the snapshot.
        shownFromSnapshot("/group-chats/get-basic", "/chat/messages/list", stored = {
            AppUiCacheStore.readGroupChatThreadSnapshot(context, me, "grp_snap_g1")?.let { it.chatInfo?.name == "Snap Hikers" && it.messages.isNotEmpty() } == true
        }) { it.click("Чаты").click("Snap Hikers").waitForText("an older line").waitForText("Группа · 2 участников") }
    }

    @Test
    fun ownProfile() {
        val me = TestBackend.signedInUser("snap_o1")
        // Seeds my own id again, this time with a display name, so the profile snapshot can be
        // recognised by that name.
        TestBackend.standIn.createUser(me, "snap_o1", name = "Cached Olga")
        shownFromSnapshot("/users/by-ids", stored = {
            AppUiCacheStore.readProfileSnapshot(context, me)?.profile?.name == "Cached Olga"
        }) { it.click("Профиль").waitForText("Cached Olga") }
    }
}
