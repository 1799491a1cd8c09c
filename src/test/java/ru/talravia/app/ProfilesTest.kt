/*
 * Drives the app under Robolectric against TestBackend.standIn to check the own profile, another
 * user's profile, and the follow, block, report, edit and QR flows. Each test first seeds the
 * backend directly through BackendUserApi with users, follows, closed flags and locations. It then
 * either launches AppScreen and taps through the Russian labels, or calls an action function with
 * hand-built mutableStateOf holders. Finally it reads the result back from the backend or from
 * those holders. setUp runs before each test, so endpoints and api point at the URL returned by
 * that test's TestBackend.reset().
 */
package ru.talravia.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.ProfileRelationState
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem
import ru.talravia.core.network.UserEventSummary

/** Own profile, another user's profile and the relations between two users of the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    /**
     * Built in setUp from the URL that TestBackend.reset() returns, and shared by every client a
     * test builds, so seeding, UI and checks all address one backend.
     */
    private lateinit var endpoints: BackendEndpoints
    /**
     * Used to seed relations and profiles before the UI runs and to read the relation state back
     * afterwards. followUser takes the follower first and the followed user second, and
     * getProfileRelationState takes the viewer first, as the followers and requests lists in these
     * tests bear out.
     */
    private lateinit var api: BackendUserApi
    /**
     * A getter rather than a stored value: it asks ApplicationProvider on each read, so it is only
     * read inside test bodies, after Robolectric has set the application up.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // The reset's URL feeds both this field and api, so the UI and the direct calls in a test
        // see the same data.
        endpoints = BackendEndpoints.fromRaw(TestBackend.reset().url)
        api = BackendUserApi(endpoints, false)
    }

    @Test
    fun aFollowerIsFollowedBackFromTheProfileTab() {
        TestBackend.standIn.createUser("uid_fred", "fred")
        val viewer = TestBackend.signedInUser()
        // fred follows the viewer, so he is listed in the viewer's followers before the app is
        // even launched.
        runBlocking { api.followUser("uid_fred", viewer).getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.waitUntil(message = { "profile tab did not open: ${screen.texts()}" }) {
                // Clicking inside the waitUntil condition repeats the tap on every poll until the
                // followers label shows, so a tap made before the tab can act is retried rather
                // than lost.
                screen.click("Профиль")
                "Подписчики" in screen.texts()
            }
            // The empty-posts text is waited for so the follow button is pressed only once fred's
            // profile has loaded.
            screen.click("Подписчики").click("fred").waitForText("Публикаций пока нет")
            screen.click("Подписаться").waitForText("Вы подписаны")
        }
        // The UI result is checked on the server: the viewer's relation toward fred must now be a
        // follow.
        assertTrue(runBlocking { api.getProfileRelationState(viewer, "uid_fred").getOrThrow().isFollowing })
    }

    @Test
    fun aClosedFollowerFollowedFromTheFollowersListShowsTheRequest() {
        TestBackend.standIn.createUser("uid_nora", "nora")
        val viewer = TestBackend.signedInUser()
        runBlocking {
            // nora's account is closed before anything else, then she follows the viewer so that
            // she appears in the viewer's followers list.
            api.updateProfile(userId = "uid_nora", isClosed = true).getOrThrow()
            api.followUser("uid_nora", viewer).getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.waitUntil(message = { "profile tab did not open: ${screen.texts()}" }) {
                screen.click("Профиль")
                "Подписчики" in screen.texts()
            }
            // nora's profile is closed: the follow only asks, so her row shows the request.
            screen.click("Подписчики").waitForText("nora").click("Подписаться").waitForText("Запрос")
        }
        val relation = runBlocking { api.getProfileRelationState(viewer, "uid_nora").getOrThrow() }
        // Both flags are checked, because a request must not also count as a follow.
        assertTrue(relation.isFollowRequested && !relation.isFollowing)
    }

    @Test
    fun aFollowTappedBeforeTheRelationStateLoadsStays() {
        TestBackend.standIn.createUser("uid_hank", "hank")
        val viewer = TestBackend.signedInUser()
        // The relation state is answered 2 s after it is read: the follow is tapped before.
        TestBackend.standIn.relationStateDelayMs = 2_000
        // The try/finally sets the delay back to zero even when a UI step throws, so the slow
        // answer does not carry into other tests.
        try {
            AppScreen.launch().use { screen ->
                // The profile's actions show once its user is known, and the follow button acts from then.
                screen.open("profile/$viewer/hank").waitForText("Действия с профилем").click("Подписаться").waitForText("Вы подписаны")
                // The posts load after the relation state has answered.
                screen.waitForText("Публикаций пока нет")
                // Checked after the posts have loaded: the relation state answering late must not
                // take back the follow that was made before it arrived.
                assertTrue("Вы подписаны" in screen.texts())
            }
        } finally {
            TestBackend.standIn.relationStateDelayMs = 0
        }
        // The follow tapped during the delay must also have reached the server.
        assertTrue(runBlocking { api.getProfileRelationState(viewer, "uid_hank").getOrThrow().isFollowing })
    }

    @Config(qualifiers = "w390dp-h844dp")
    @Test
    fun theHistoryTabListsThePostsOpenedFromTheGridLastOpenedFirst() {
        val me = TestBackend.signedInUser()
        // Photo sets without media URLs (which the app's own client won't send): their tiles show the description.
        listOf("first", "second").forEach { text ->
            java.net.URL("${TestBackend.standIn.url}/posts/create?postID=p_$me$text&userID=$me&description=$text&mediaTypes=ii").readText()
        }
        // Before any post is opened, the history tab holds nothing and shows the empty-posts text.
        AppScreen.launch().use { screen ->
            screen.waitUntil { screen.click("Профиль"); "Подписчики" in screen.texts() }
            // The profile's tabs show icons alone: the wide untitled elements, in their order.
            val tab = { i: Int -> screen.untitledClickables().filter { it.size.width > 2 * it.size.height }[i].config[SemanticsActions.OnClick].action?.invoke() }
            // The filter keeps elements more than twice as wide as they are tall; for example, 130
            // by 48 passes and 48 by 48 does not. Index 2 is the history tab and index 0 is the
            // grid.
            tab(2)
            screen.waitForText("Публикаций пока нет")
            tab(0)
            // Opened against the grid's order (newest first), so the history's order is its own.
            screen.click("second").click("Закрыть").click("first").click("Закрыть")
            tab(2)
            // 'first' was opened last, so it leads. Comparing the whole filtered list also catches
            // a title that shows twice.
            screen.waitUntil { screen.texts().filter { it == "first" || it == "second" } == listOf("first", "second") }
            // A history entry opens the post again, which shows its close button.
            screen.click("second").waitForText("Закрыть")
        }
    }

    @Test
    fun theLocationOnAUsersProfileOpensTheMap() {
        TestBackend.standIn.createUser("uid_gina", "gina")
        runBlocking { api.updateProfile(userId = "uid_gina", location = "Казань").getOrThrow() }
        val viewer = TestBackend.signedInUser()
        AppScreen.launch().use { screen ->
            screen.open("profile/$viewer/gina").click("Казань")
            // The back-stack route is compared as its pattern, with the placeholder left unfilled.
            screen.waitUntil { screen.navController().currentBackStackEntry?.destination?.route == "map/{viewerUserId}" }
        }
    }

    @Test
    fun aClosedAccountConfirmsAFollowRequestFromItsRequestsList() {
        val owner = TestBackend.signedInUser()
        TestBackend.standIn.createUser("uid_ivan", "ivan")
        runBlocking {
            api.updateProfile(userId = owner, isClosed = true).getOrThrow()
            // ivan follows the closed owner. The assertion right after confirms that this is still
            // only a request when the UI starts.
            api.followUser("uid_ivan", owner).getOrThrow()
            assertFalse(api.getProfileRelationState("uid_ivan", owner).getOrThrow().isFollowing)
        }
        AppScreen.launch().use { screen ->
            screen.open("follow-requests/$owner").waitForText("@ivan").click("Подтвердить")
            // The confirmed request's row leaves the list, which shows the screen has acted on it.
            screen.waitUntil { "@ivan" !in screen.texts() }
        }
        // After confirmation the server counts ivan as a follower of the owner.
        assertTrue(runBlocking { api.getProfileRelationState("uid_ivan", owner).getOrThrow().isFollowing })
    }

    @Test
    fun anotherUsersFollowersListOpensAFollowersProfile() {
        TestBackend.standIn.createUser("uid_jack", "jack")
        TestBackend.standIn.createUser("uid_kate", "kate")
        runBlocking { api.followUser("uid_kate", "uid_jack").getOrThrow() }
        val viewer = TestBackend.signedInUser()
        AppScreen.launch().use { screen ->
            screen.open("profile/$viewer/jack").click("Подписчики").click("kate")
            // Opened from a followers row, the profile route's username argument carries the user
            // id 'uid_kate', not the handle.
            screen.waitUntil { screen.navController().currentBackStackEntry?.arguments?.getString("username") == "uid_kate" }
        }
    }

    @Test
    fun blockDropsFollowAndContentAndUnblockLoadsTheProfileAgain() = runBlocking {
        TestBackend.standIn.createUser("uid_eve", "eve")
        val viewer = TestBackend.signedInUser()
        // The viewer follows eve, which is the follow the block is expected to drop.
        api.followUser(viewer, "uid_eve").getOrThrow()
        val relation = mutableStateOf<ProfileRelationState?>(null)
        val following = mutableStateOf(setOf("uid_eve"))
        // A single post by eve, so the block can be seen emptying the list.
        val posts = mutableStateOf(listOf(FeedPostPreview("p", "uid_eve", "", null, 0, 0, 0, emptyList(), emptyList(), null, null)))
        val inFlight = mutableStateOf(true)
        // A new action is built for each run over the same state holders, so the second run starts
        // from what the first left behind: relation blocked and following empty.
        fun action() = PublicProfileBlockToggleAction(
            api, viewer, "uid_eve", relation, context, viewer, "eve", mutableStateOf("uid_eve"), following,
            mutableStateOf(emptySet()), mutableStateOf<PublicUserSummary?>(null), mutableStateOf(emptyList<StoryListItem>()),
            mutableStateOf(emptyList<StoryHighlight>()), posts, mutableStateOf(""), mutableStateOf(2), mutableStateOf(true),
            mutableStateOf(false), mutableStateOf(emptyList<UserEventSummary>()), mutableStateOf(""),
            BackendStoriesApi(endpoints, false), BackendPostsApi(endpoints, false), BackendEventsApi(endpoints, false), inFlight,
        )
        // The first run blocks eve, since relation starts null and following holds eve.
        action().run()
        assertTrue(relation.value!!.isUserBlocked)
        assertFalse(relation.value!!.canMessage)
        assertEquals(emptySet<String>(), following.value)
        assertEquals(emptyList<FeedPostPreview>(), posts.value)
        // inFlight starts true and must be false once the block has completed.
        assertFalse(inFlight.value)
        assertEquals(false, api.getProfileRelationState(viewer, "uid_eve").getOrThrow().isFollowing)

        // The same action run again, with relation showing a block, unblocks and reloads the
        // relation state.
        action().run()
        val reloaded = relation.value!!
        // After the unblock no follow comes back: the follow dropped by the block stays dropped.
        assertFalse(reloaded.isUserBlocked || reloaded.isCurrentUserBlocked || reloaded.isFollowing)
        assertEquals("Пользователь разблокирован", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reportingAUserReachesTheServerAndClearsTheInFlightFlag() = runBlocking {
        TestBackend.standIn.createUser("uid_rex", "rex")
        val viewer = TestBackend.signedInUser("reporter1")
        val inFlight = mutableStateOf(true)
        // inFlight starts true so the assertion below shows that the report clears it.
        reportUserAction(api, viewer, "uid_rex", context, inFlight)
        assertEquals("Жалоба отправлена", ShadowToast.getTextOfLatestToast())
        assertFalse(inFlight.value)
        // Counting exactly 1 also catches a report that was sent twice.
        assertEquals(1, TestBackend.standIn.reports.count { it.kind == "user" && it.reporterId == viewer && it.targetId == "uid_rex" })
    }

    @Test
    fun editProfileRefusesATakenUsernameAndSavesAFreeOne() = runBlocking {
        TestBackend.standIn.createUser("uid_taken", "taken")
        val me = TestBackend.signedInUser("ann")
        val error = mutableStateOf<String?>(null)
        val saving = mutableStateOf(true)
        val initialUsername = mutableStateOf("ann")
        val name = mutableStateOf("Ann New")
        // Counts calls to the close callback handed to saveEditProfile.
        var closed = 0
        // Only the username differs between the two calls. The holders carry over, so the second
        // save sees what the first, refused one left.
        suspend fun save(username: String) = saveEditProfile(
            username, api, me, { closed++ }, initialUsername, error, saving, mutableStateOf(null), mutableStateOf(false),
            name, mutableStateOf("bio"), mutableStateOf(""), mutableStateOf(""), mutableStateOf(false),
            mutableStateOf(null), mutableStateOf(null), mutableStateOf(""), mutableStateOf(""), mutableStateOf(""),
            mutableStateOf(""), mutableStateOf(null), mutableStateOf(null), mutableStateOf(null),
        )
        save("taken")
        // A taken username sets the error text, ends saving and leaves the editor open.
        assertEquals("Этот username уже занят", error.value)
        assertFalse(saving.value)
        assertEquals(0, closed)

        // The error is cleared by hand so that the null check after the second save shows that the
        // save set none.
        error.value = null
        save("ann_renamed")
        assertEquals(null, error.value)
        assertEquals(1, closed)
        // The saved username becomes the new baseline in initialUsername.
        assertEquals("ann_renamed", initialUsername.value)
        val saved = api.getUserById(me).getOrThrow()!!
        // Pairing username with name checks both fields on the server in one assertion.
        assertEquals("ann_renamed" to "Ann New", saved.username to saved.name)
    }

    @Test
    fun myProfileLinkScannedAsAQrCodeOpensThatProfile() = runBlocking {
        TestBackend.standIn.createUser("uid_eve", "eve")
        val viewer = TestBackend.signedInUser()
        // The QR encodes the public web base with any trailing '/' trimmed, followed by /u/eve. A
        // base ending in '/' therefore does not produce a double slash.
        GmsBarcodeScanning.nextFrame = profileQrCodeBitmap("${endpoints.publicWebBaseUrl.trimEnd('/')}/u/eve")
        val inFlight = mutableStateOf(false)
        val opened = mutableListOf<String>()
        var dismissed = 0
        // The test's own runBlocking scope is passed in, so the scanner's coroutine runs on this
        // same thread.
        launchQrScanner(context, inFlight, this, api, viewer, { dismissed++ }, { opened += it })
        // Idling the main looper delivers the scanner callbacks that were posted to it.
        shadowOf(Looper.getMainLooper()).idle()
        // yield hands the single runBlocking thread to the other coroutines in this scope for as
        // long as inFlight is true.
        while (inFlight.value) yield()
        // The open callback receives the handle parsed from the link, not the URL, and the dismiss
        // callback runs exactly once.
        assertEquals(listOf("eve"), opened)
        assertEquals(1, dismissed)
    }
}
