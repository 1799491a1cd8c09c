/*
 * Tests the story and reel features against TestBackend, resetting it before each test and then
 * creating users, video posts, stories, highlights and chats through the backend API clients. Some
 * tests call the reel and story helpers directly, passing in a ReelsPagerStates or plain mutable
 * states, then check those states and the backend. Other tests launch the app through AppScreen
 * and drive it by visible text, deep-link routes and semantics actions, then assert on what is
 * shown, on nav routes and on backend records. The private helpers at the end walk the semantics
 * trees of every window, so tests can reach dialogs, popups and clickables that have no text of
 * their own. Every fixture helper reads endpoints, so it only works after setUp has run.
 */
package ru.talravia.app

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.ReelFeedItem

/** Stories and reels: the first commit's reel actions and rules, on the backend stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class StoriesReelsTest {
    /**
     * Rebuilt before every test from the reset backend's URL. Every API client in this class is
     * made from it, always with false as the second argument.
     */
    private lateinit var endpoints: BackendEndpoints

    /**
     * JUnit runs this before each test, so every fixture a test creates is made after
     * TestBackend.reset().
     */
    @Before
    fun setUp() {
        // reset() returns the object whose url seeds the endpoints, so clients built earlier in
        // another test never reach this test's backend.
        endpoints = BackendEndpoints.fromRaw(TestBackend.reset().url)
    }

    /**
     * The user id is "uid_" followed by the name, so author("oto1") returns "uid_oto1". A later
     * test asserts on exactly that id as a nav argument.
     */
    private fun author(name: String): String = "uid_$name".also { TestBackend.standIn.createUser(it, name) }

    /**
     * The post id is "p_" followed by the description, so each description must be unique within a
     * test. The media URL ends in /m/<id>.mp4 with type "video", and getOrThrow fails the test at
     * once if creation fails.
     */
    private fun videoPost(authorId: String, description: String): String = "p_$description".also { id ->
        runBlocking { BackendPostsApi(endpoints, false).createPost(id, authorId, description, listOf("${endpoints.apiBaseUrl}/m/$id.mp4"), "video", "", "").getOrThrow() }
    }

    /**
     * Checks how a post id maps to a reel and how a reel maps back to its post, including the
     * fallbacks when sourcePostId is blank or missing.
     */
    @Test
    fun aPostIdResolvesToItsReel() {
        val viewer = TestBackend.signedInUser()
        val postId = videoPost(author("dina"), "surfing")
        // Two empty slots; resolveReelItem writes its result into the slot whose index it is
        // given.
        val slots = mutableListOf<ReelFeedItem?>(null, null)
        runBlocking {
            resolveReelItem(BackendReelsApi(endpoints, false), postId, viewer, slots, 1)
            // An unknown post id leaves its slot null, as the assertion below confirms.
            resolveReelItem(BackendReelsApi(endpoints, false), "no_such_post", viewer, slots, 0)
        }
        assertEquals(null, slots[0])
        val reel = slots[1]!!
        // The reel id is derived from the post id: post "p_surfing" becomes reel
        // "reel_post_p_surfing".
        assertEquals("reel_post_$postId", reel.id)
        assertEquals(postId, sourcePostIdForReel(reel))
        // A blank sourcePostId still yields the post id, which must come from the "reel_post_"
        // prefix of the reel id.
        assertEquals(postId, sourcePostIdForReel(reel.copy(sourcePostId = " ")))
        // The identity key follows the source post even when the reel id no longer carries it.
        assertEquals(postId, reelIdentityKey(reel.copy(id = "other")))
        // With no source post id and an id lacking the prefix, no post can be derived, so the
        // result is null.
        assertEquals(null, sourcePostIdForReel(reel.copy(id = "r1", sourcePostId = null)))
    }

    /**
     * Runs like, save, report, "not interested" and delete on the viewer's own reel, first through
     * the UI menu and then through the helper functions. It then checks the local states and the
     * backend.
     */
    @Test
    fun reelActionsLikeSaveReportNotInterestedAndDeleteOwnReelWithItsPost() {
        val viewer = TestBackend.signedInUser()
        val reelsApi = BackendReelsApi(endpoints, false)
        val postId = videoPost(viewer, "mine")
        val reel = runBlocking { reelsApi.getReelFeedItemResolved(postId, viewer).getOrThrow() }
        // One-reel pager state, so deleting that reel must leave the list empty and trigger the
        // close callback.
        val states = ReelsPagerStates().apply { reels.value = listOf(reel) }
        // Starts with the reel id in flight; the final assertion shows the helpers leave nothing
        // in flight.
        val inFlight = mutableStateOf(setOf(reel.id))
        val context = ApplicationProvider.getApplicationContext<Context>()
        var closed = false
        val deletedPosts = mutableListOf<String>()
        // The "⋯" menu is a popup, so this launch must stop infinite animations or idling never
        // returns.
        launchWithoutInfiniteAnimations().use { screen ->
            screen.waitForText("Профиль").open("reel/$postId")
            screen.waitForText("mine").click("⋯")
            // The menu item lives in the popup's window, hence the lookup across windows.
            screen.clickInWindows("Не интересно")
            // The backend feed is polled until the reel is gone; the UI action is only judged by
            // its effect on the server.
            screen.waitUntil { runBlocking { reelsApi.getFeed(viewer).getOrThrow() }.reels.none { it.id == reel.id } }
        }
        runBlocking {
            // The helpers are called directly with the pager's state maps, so the assertions below
            // read the same maps the UI would show.
            likeReel(reelsApi, reel, viewer, states.likeStates, states.likeCounts, context, inFlight)
            saveReel(reelsApi, reel, viewer, states.saveStates, states.actionState, context, inFlight)
            assertEquals("Сохранено", states.actionState.value)
            runReelMenuAction(reelsApi, reel, viewer, states.actionState, context, inFlight)
            assertEquals("Жалоба отправлена", states.actionState.value)
            // Receives a close callback and a deleted-post callback; the test records both to
            // check that the reel's post was deleted and the viewer closed.
            deleteOwnReel(
                reelsApi, sourcePostIdForReel(reel), reel, viewer, BackendPostsApi(endpoints, false), { closed = true },
                states.reels, reelIdentityKey(reel), states.loadedPostIds, { deletedPosts += it }, states.actionState, context, inFlight,
            )
        }
        assertEquals(true, states.likeStates.value[reel.id])
        assertEquals(1, states.likeCounts.value[reel.id])
        assertEquals(true, states.saveStates.value[reel.id])
        assertEquals(1, TestBackend.standIn.reports.count { it.kind == "reel" && it.targetId == reel.id })
        assertTrue(states.reels.value.isEmpty() && closed)
        assertEquals(listOf(postId), deletedPosts)
        assertTrue(inFlight.value.isEmpty())
        // Once its post is deleted, fetching the reel by id fails.
        assertTrue(runBlocking { reelsApi.getReelFeedItem(reel.id, viewer).isFailure })
    }
    /**
     * Opens the author's own image story by route, likes it, then deletes it from the viewer.
     */
    @Test
    fun aStoryIsWatchedLikedAndDeletedByItsAuthor() {
        val me = TestBackend.signedInUser("stella1")
        val stories = BackendStoriesApi(endpoints, false)
        runBlocking { BackendPostsApi(endpoints, false).createStory("s_sea", me, "${endpoints.apiBaseUrl}/m/sea.jpg", "", "image", caption = "Sea").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("story/$me/s_sea")
            // The like button shows its count: "♡ 0" turns into "♥ 1" after the tap.
            screen.waitForText("stella1").waitForText("Sea").click("♡ 0").waitForText("♥ 1")
            assertEquals(true, runBlocking { stories.getStory("s_sea", me).getOrThrow() }.isLiked)
            screen.click("Удалить")
            // Deletion must both empty the backend's story list and close the viewer, which no
            // longer shows the author name.
            screen.waitUntil { runBlocking { stories.getUserStories(me, me).getOrThrow() }.isEmpty() && "stella1" !in screen.texts() }
        }
    }

    /**
     * A video story must be drawn on a TextureView rather than as an image.
     */
    @Test
    fun aVideoStoryDrawsOnAView() {
        val me = TestBackend.signedInUser("stella2")
        runBlocking { BackendPostsApi(endpoints, false).createStory("s_wave", me, "${endpoints.apiBaseUrl}/m/wave.mp4", "", "video", caption = "Wave").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("story/$me/s_wave")
            screen.waitForText("Wave")
            // Checked only after the caption appears, so the story screen has composed.
            assertTrue(hasVideoView(screen))
        }
    }

    /** Whether [screen]'s window holds a view a video draws on. */
    private fun hasVideoView(screen: AppScreen): Boolean {
        // Flattens the view tree in pre-order: each view, then the subtrees of its children in
        // child order. Non-groups contribute only themselves.
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
        // Only a TextureView counts; other surface types would return false.
        return views(screen.activity.window.decorView).any { it is TextureView }
    }

    /**
     * Opens a reel by its post route, likes it, and checks both the video view and the backend's
     * viewerLiked flag.
     */
    @Test
    fun aReelOpensFromItsPostLinkAndIsLiked() {
        // The signed-in viewer's id is needed later, to read the like back from the viewer's side.
        val me = TestBackend.signedInUser("rita1")
        val postId = videoPost(author("oleg1"), "waves")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("reel/$postId")
            screen.waitForText("oleg1").waitForText("waves").click("♡").waitForText("♥")
            assertTrue("the reel's video has a view to draw on", hasVideoView(screen))
            assertEquals(true, runBlocking { BackendReelsApi(endpoints, false).getReelFeedItemResolved(postId, me).getOrThrow() }.viewerLiked)
        }
    }

    /**
     * With no stories of their own, tapping "+" in the feed's own cell leads to a screen showing
     * "История".
     */
    @Test
    fun theFeedsOwnStoryCellOpensTheStoryComposer() {
        TestBackend.signedInUser("fay1")
        AppScreen.launch().use { screen ->
            screen.waitForText("Ваша история").click("+").waitForText("История")
        }
    }

    /**
     * A highlight chip on the profile opens the story it holds; its caption "Hill" appears.
     */
    @Test
    fun aHighlightOnMyProfileOpensItsStory() {
        val me = TestBackend.signedInUser("hana1")
        runBlocking {
            BackendPostsApi(endpoints, false).createStory("s_hill", me, "${endpoints.apiBaseUrl}/m/hill.jpg", "", "image", caption = "Hill").getOrThrow()
            BackendStoriesApi(endpoints, false).createStoryHighlight(me, "Trips", "s_hill").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.click("Профиль").click("Trips").waitForText("Hill")
        }
    }

    /**
     * Drives the playback listener and the progress setter without any UI.
     */
    @Test
    fun storyProgressEndsAtOneAndClosesTheViewerOnce() {
        // Starts near the end, so that an over-range update can be seen clamping.
        val progress = mutableFloatStateOf(0.98f)
        val closed = mutableStateOf(false)
        var backs = 0
        val listener = PlaybackEndListener(progress, { backs++ }, closed)
        // Buffering is not an end state, so the back callback must not run.
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertEquals(0, backs)
        // ENDED closes the viewer and sets the closed flag.
        listener.onPlaybackStateChanged(Player.STATE_ENDED)
        // A second close attempt sees closed already true, so the count stays 1.
        closeStoryOnce({ backs++ }, closed)
        // 1.4 is clamped to 1 rather than stored, as the next assertion shows.
        setStoryProgress(progress, 1.4f)
        assertEquals(1f, progress.floatValue)
        assertEquals(1, backs)
    }

    /**
     * Image story whose media is /m/<id>.jpg. Its caption is the text the UI tests wait for.
     */
    private fun story(id: String, authorId: String, caption: String) = runBlocking {
        BackendPostsApi(endpoints, false).createStory(id, authorId, "${endpoints.apiBaseUrl}/m/$id.jpg", "", "image", caption = caption).getOrThrow()
    }

    /**
     * Reads the user's highlights straight from the backend, for checks made after the UI has
     * acted.
     */
    private fun highlights(userId: String) = runBlocking { BackendStoriesApi(endpoints, false).getStoryHighlights(userId).getOrThrow() }

    /**
     * Returns the route pattern with its placeholders, such as
     * "profile/{viewerUserId}/{username}", not the filled-in path.
     */
    private fun route(screen: AppScreen): String? = screen.navController().currentBackStackEntry?.destination?.route

    /**
     * Creates a highlight through the profile's "Новое" dialog from the user's only story, then
     * checks its title and items on the backend.
     */
    @Test
    fun aNewHighlightIsCreatedFromMyOnlyStory() {
        val me = TestBackend.signedInUser("hlnew1")
        story("s_food", me, "Food")
        AppScreen.launch().use { screen ->
            openNewHighlight(screen.click("Профиль"))
            // The title field is found by its "Название" label inside the dialog window.
            typeInWindows(screen, "Название", "Meals")
            screen.clickInWindows("Создать")
            screen.waitForText("Meals")
        }
        // Exactly one highlight, titled "Meals", holding only "s_food".
        assertEquals(listOf("Meals" to listOf("s_food")), highlights(me).map { it.title to it.items.map { item -> item.storyId } })
    }

    /**
     * Adds a second story to an existing highlight by picking it in the "Новое" dialog.
     */
    @Test
    fun aPickedStoryIsAddedToAHighlight() {
        val me = TestBackend.signedInUser("hladd1")
        story("s_one", me, "One")
        // A short pause gives the two stories different creation times, so they can be told apart
        // and ordered.
        Thread.sleep(5)
        story("s_two", me, "Two")
        runBlocking { BackendStoriesApi(endpoints, false).createStoryHighlight(me, "Days", "s_one").getOrThrow() }
        // The picker labels stories by their createdIso text, so that string is what the test
        // clicks.
        val created = runBlocking { BackendStoriesApi(endpoints, false).getUserStories(me, me).getOrThrow() }.first { it.id == "s_two" }.createdIso!!
        AppScreen.launch().use { screen ->
            openNewHighlight(screen.click("Профиль").waitForText("Days"))
            screen.clickInWindows(created)
            screen.clickInWindows("Days")
            // Waits on the backend, since the dialog may close before the item is saved.
            screen.waitUntil { highlights(me).single().items.size == 2 }
        }
        assertEquals(setOf("s_one", "s_two"), highlights(me).single().items.map { it.storyId }.toSet())
    }

    /**
     * A long press on the highlight chip opens its menu; renaming saves the new title to the
     * backend.
     */
    @Test
    fun aHighlightIsRenamedFromItsMenu() {
        val me = TestBackend.signedInUser("hlren1")
        story("s_ren", me, "Ren")
        runBlocking { BackendStoriesApi(endpoints, false).createStoryHighlight(me, "Old", "s_ren").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.click("Профиль").waitForText("Old")
            longClick(screen, "Old")
            screen.clickInWindows("Переименовать")
            typeInWindows(screen, "Название", "Fresh")
            screen.clickInWindows("Сохранить")
            screen.waitForText("Fresh")
        }
        assertEquals(listOf("Fresh"), highlights(me).map { it.title })
    }

    /**
     * Deleting from the long-press menu must remove the highlight both on the backend and on
     * screen.
     */
    @Test
    fun aHighlightIsDeletedFromItsMenu() {
        val me = TestBackend.signedInUser("hldel1")
        story("s_del", me, "Del")
        runBlocking { BackendStoriesApi(endpoints, false).createStoryHighlight(me, "Gone", "s_del").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.click("Профиль").waitForText("Gone")
            longClick(screen, "Gone")
            screen.clickInWindows("Удалить")
            screen.waitUntil { highlights(me).isEmpty() && "Gone" !in screen.texts() }
        }
    }

    /**
     * Viewing another user's story marks it seen for the viewer; tapping the author's name opens
     * their profile.
     */
    @Test
    fun anotherUsersStoryIsMarkedViewedAndItsAuthorOpens() {
        val me = TestBackend.signedInUser("vic1")
        val kim = author("kim1")
        story("s_kim", kim, "Park")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("story/$me/s_kim")
            // isSeen is read with the viewer's id, because seen state is per viewer.
            screen.waitForText("Park").waitUntil { runBlocking { BackendStoriesApi(endpoints, false).getUserStories(kim, me).getOrThrow() }.single().isSeen }
            screen.click("kim1").waitUntil { route(screen) == "profile/{viewerUserId}/{username}" }
        }
    }

    /**
     * Shares a story to an existing private chat and checks that a "story" message reached the
     * backend.
     */
    @Test
    fun aStoryIsSharedToAChat() {
        val me = TestBackend.signedInUser("sue1")
        val bob = author("bob_story1")
        // The chat id is both user ids sorted and joined by "-": "uid_b" and "uid_a" give
        // "uid_a-uid_b".
        val chatId = listOf(me, bob).sorted().joinToString("-")
        val chats = BackendChatsApi(endpoints, false)
        // One message from bob creates the chat before the share dialog opens.
        runBlocking { chats.sendPrivateTextMessage(chatId, bob, me, "hi").getOrThrow() }
        story("s_sue", me, "Lake")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("story/$me/s_sue")
            screen.waitForText("Lake").click("Поделиться")
            screen.clickInWindows("bob_story1")
            screen.clickInWindows("Отправить")
            // The message must have type "story" and name this story's id.
            screen.waitUntil { runBlocking { chats.getPrivateMessages(chatId, me).getOrThrow() }.any { it.type == "story" && it.storyId == "s_sue" } }
        }
    }

    /**
     * With a story of their own, tapping the feed header's own ring opens it, both from the start
     * screen and from the feed's own route.
     */
    @Test
    fun myStoryInTheFeedHeaderOpensIt() {
        val me = TestBackend.signedInUser("fey1")
        story("s_fey", me, "Dawn")
        AppScreen.launch().use { screen ->
            screen.waitForText("Ваша история")
            tapMyFeedRingUntil(screen) { "Dawn" in screen.texts() }
            assertEquals("story/{viewerUserId}/{storyId}", route(screen))
            // The feed on its own route opens it the same way.
            screen.navController().popBackStack()
            screen.open("feed/$me")
            tapMyFeedRingUntil(screen) { route(screen)?.startsWith("story/") == true }
        }
    }

    /**
     * With a live stream running, the feed's own ring opens the live screen for that stream.
     */
    @Test
    fun myLiveInTheFeedHeaderOpensIt() {
        val me = TestBackend.signedInUser("lin1")
        // stream!! fails the test if startLive succeeds but returns no stream.
        val stream = runBlocking { BackendLiveApi(endpoints, false).startLive(me, "lin1", "Ночь", false).getOrThrow().stream!! }
        AppScreen.launch().use { screen ->
            screen.waitForText("В эфире")
            tapMyFeedRingUntil(screen) { route(screen)?.startsWith("live/") == true }
            // The nav argument must be the id of the stream just started.
            assertEquals(stream.id, screen.navController().currentBackStackEntry?.arguments?.getString("streamId"))
        }
    }

    /**
     * Taps the feed header's own cell until [opened]: the ring has no text of its own, it is the
     * clickable holding the "+". A tap before my stories or live have loaded opens the composer
     * instead: back, and tap again.
     */
    private fun tapMyFeedRingUntil(screen: AppScreen, opened: () -> Boolean) {
        // On timeout the message reports the current route and texts, to show where the taps
        // landed.
        screen.waitUntil(message = { "route ${route(screen)}, texts ${screen.texts()}" }) {
            // A tap before loading opened the composer, whose route starts with "create". Going
            // back lets the next round tap the ring again.
            if (route(screen)?.startsWith("create") == true) screen.navController().popBackStack()
            // The "+" text node is not clickable itself; its parent carries OnClick, so the
            // parent's action is invoked.
            windowNodes(screen, dialogs = false).firstOrNull { node ->
                node.shows("+") && node.parent?.config?.contains(SemanticsActions.OnClick) == true
            }?.parent?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
            // Polled after each tap; true ends the wait.
            opened()
        }
    }

    /**
     * Opens the Reels tab, finds the newest reel's author, follows them and opens a private chat
     * from the reel.
     */
    @Test
    fun theReelsTabShowsTheNewestReelWhoseAuthorIsFollowedAndMessaged() {
        TestBackend.signedInUser("ray1")
        videoPost(author("zoe1"), "canyon")
        AppScreen.launch().use { screen ->
            screen.click(iosL10n(screen.activity, "Reels")).waitForText("zoe1").waitForText("canyon")
            screen.click("Подписаться").waitForText("Вы подписаны")
            screen.click("Написать").waitUntil { route(screen) == "chat/private/{currentUserId}/{chatId}/{peerUserId}" }
        }
    }

    /**
     * Copies a reel's public link, checks the clipboard, then shares the reel to a chat.
     */
    @Test
    fun aReelIsSharedToAChatAndItsLinkCopied() {
        val me = TestBackend.signedInUser("tom1")
        val bob = author("bob_reel1")
        val chatId = listOf(me, bob).sorted().joinToString("-")
        val chats = BackendChatsApi(endpoints, false)
        runBlocking { chats.sendPrivateTextMessage(chatId, bob, me, "hey").getOrThrow() }
        val postId = videoPost(author("uma1"), "glacier")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("reel/$postId")
            screen.waitForText("glacier").click("Ссылка").waitForText("Ссылка скопирована")
            val clipboard = screen.activity.getSystemService(ClipboardManager::class.java)!!
            // The link is publicWebBaseUrl without its trailing slash, then
            // "/reel/reel_post_<postId>". A base ending in "/" therefore still gives one slash.
            assertEquals("${endpoints.publicWebBaseUrl.trimEnd('/')}/reel/reel_post_$postId", clipboard.primaryClip!!.getItemAt(0).text)
            screen.click("Поделиться")
            screen.clickInWindows("bob_reel1")
            // A shared reel arrives as a "post" message carrying the source post id, not the reel
            // id.
            screen.waitUntil { runBlocking { chats.getPrivateMessages(chatId, me).getOrThrow() }.any { it.type == "post" && it.postId == postId } }
        }
    }

    /**
     * From a reel, opens the likers list, the comments screen and the author's profile, going back
     * between them.
     */
    @Test
    fun aReelOpensItsPostsLikesAndCommentsAndItsAuthor() {
        TestBackend.signedInUser("lea1")
        val postId = videoPost(author("max1"), "fjord")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("reel/$postId")
            // The like count "0" is itself the button that opens the likers list.
            screen.waitForText("fjord").click("0").waitForText("Отметки «Нравится»")
            screen.navController().popBackStack()
            screen.click("Комментарии 0").waitUntil { route(screen) == "post/{viewerUserId}/comments/{postId}" }
            // The comments screen gets the post id, not the reel id.
            assertEquals(postId, screen.navController().currentBackStackEntry?.arguments?.getString("postId"))
            screen.navController().popBackStack()
            screen.click("max1").waitUntil { route(screen) == "profile/{viewerUserId}/{username}" }
        }
    }

    /**
     * A public web reel link, given to the nav controller as a URI, must open the same reel as the
     * in-app route.
     */
    @Test
    fun aPublicReelLinkOpensTheReel() {
        TestBackend.signedInUser("pia1")
        val postId = videoPost(author("gus1"), "harbor")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль")
            // Only the path /reel/<postId> matters here, and it resolves to the post's reel.
            screen.navController().navigate(Uri.parse("https://site-one.example/reel/$postId"))
            screen.waitForText("gus1").waitForText("harbor")
        }
    }

    /**
     * Taps a video tile on the user's own profile and checks the reels overlay opens and closes
     * over the profile.
     */
    @Test
    fun aVideoTileOnMyProfileOpensTheReelsOverlay() {
        val me = TestBackend.signedInUser("vid1")
        videoPost(me, "tile_clip")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").click("Профиль")
            screen.waitUntil(message = { "no overlay: ${screen.texts()}" }) {
                // The grid comes below the header and the tabs: the list scrolls to it, and the tile
                // (a clickable with no text, 10:13) is tapped.
                windowNodes(screen, dialogs = false).forEach { it.config.getOrNull(SemanticsActions.ScrollBy)?.action?.invoke(0f, 1_000f) }
                // A tile is a clickable with no text whose width-to-height ratio lies in
                // 0.74..0.8. A 300 px wide tile 390 px high gives 0.769.
                windowNodes(screen, dialogs = false).firstOrNull { node ->
                    SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
                        node.size.height > 0 && node.size.width.toFloat() / node.size.height in 0.74f..0.8f
                }?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
                "tile_clip" in screen.texts() && "Закрыть" in screen.texts()
            }
            // System back closes the overlay as its "Закрыть" does, over the profile that stays.
            screen.activity.onBackPressedDispatcher.onBackPressed()
            // Back must close only the overlay: the activity keeps running and the profile's
            // "Подписчики" stays.
            screen.waitUntil { "Закрыть" !in screen.texts() }
            assertFalse(screen.activity.isFinishing)
            screen.waitForText("Подписчики")
        }
    }

    /**
     * loadUserPostReels appends the owner's other video posts after the one already shown.
     */
    @Test
    fun theOverlayPagesOnThroughTheUsersOtherVideoPosts() {
        val viewer = TestBackend.signedInUser()
        val owner = author("olga1")
        val first = videoPost(owner, "first_clip")
        // A short pause orders the two posts by creation time.
        Thread.sleep(5)
        val second = videoPost(owner, "second_clip")
        val reelsApi = BackendReelsApi(endpoints, false)
        val states = ReelsPagerStates()
        // The state already holds the first reel and its post id, so the loader must skip it
        // rather than add it twice.
        states.reels.value = listOf(runBlocking { reelsApi.getReelFeedItemResolved(first, viewer).getOrThrow() })
        states.loadedPostIds.value = listOf(first)
        runBlocking {
            loadUserPostReels(
                owner, BackendPostsApi(endpoints, false), mutableStateOf(false), mutableStateOf(false), mutableStateOf(0), states.reels,
                states.reelState, states.loadedPostIds, viewer, states.followStates, states.followRequestedStates,
                states.likeStates, states.likeCounts, states.saveStates, BackendUserApi(endpoints, false),
                states.authorProfiles, states.authorHandles, states.authorAvatars, reelsApi,
            )
        }
        // Both posts in creation order, with the first not repeated.
        assertEquals(listOf(first, second), states.reels.value.map { it.sourcePostId })
        // The loader also fills in author handles, keyed by user id.
        assertEquals("olga1", states.authorHandles.value[owner])
    }

    @Test
    fun holdingTheRightThirdSpeedsUpTheRestPausesAndATapMutes() {
        /** Runs the first commit's gesture handler over one press at [x] of a 900 px wide video; returns its hold zone. */
        fun press(x: Float, releasedAfterMs: Long): ReelHoldGestureMode {
            // The handler writes the zone it picks into pending while the press is held.
            val pending = mutableStateOf(ReelHoldGestureMode.None)
            var zone = ReelHoldGestureMode.None
            val at = Offset(x, 500f)
            // A press at time 0 and a release after releasedAfterMs at the same spot. The second
            // change's previous-pressed flag is true.
            val events = ArrayDeque(listOf(
                PointerEvent(listOf(PointerInputChange(PointerId(1), 0, at, true, 0, at, false, false))),
                PointerEvent(listOf(PointerInputChange(PointerId(1), releasedAfterMs, at, false, 0, at, true, false))),
            ))
            // A Density of 1 makes dp equal px, so 24f and the x values are pixels.
            val scope = object : AwaitPointerEventScope, Density by Density(1f) {
                // 900 px wide: two thirds of the width is x = 600.
                override val size = IntSize(900, 1600)
                // Fails loudly if the handler reads viewConfiguration.
                override val viewConfiguration: ViewConfiguration get() = error("not read")
                override val currentEvent: PointerEvent get() = events.first()
                // When only the release is left, the pending zone is recorded before the handler
                // sees the release, capturing the choice made during the hold.
                override suspend fun awaitPointerEvent(pass: PointerEventPass): PointerEvent {
                    if (events.size == 1) zone = pending.value
                    return events.removeFirst()
                }
            }
            runBlocking {
                // Only the size and these arguments reach the handler; the fresh states show no
                // earlier gesture.
                scope.awaitReelHoldGesture(
                    true, 24f, REEL_HOLD_ACTIVATION_DELAY_MS, mutableStateOf(0), mutableStateOf(0), pending,
                    mutableStateOf(false), mutableStateOf(false), mutableStateOf(ReelHoldGestureMode.None), mutableStateOf(0),
                )
            }
            // The zone captured just before release, or None if none was chosen.
            return zone
        }
        // Mute is kept outside this test, so its starting value is saved.
        val muted = ReelImmersiveVideoAudioState.isMuted()
        // x = 600 is exactly two thirds of 900, which falls in the right-third speed zone.
        assertEquals(ReelHoldGestureMode.SpeedBoost, press(600f, 400))
        // x = 590 (about 0.656 of the width) is left of that line, so holding pauses instead.
        assertEquals(ReelHoldGestureMode.Pause, press(590f, 400))
        // A hold of either kind leaves mute unchanged.
        assertEquals(muted, ReelImmersiveVideoAudioState.isMuted())
        // A 100 ms press counts as a tap rather than a hold, and toggles mute.
        press(100f, 100)
        assertEquals(!muted, ReelImmersiveVideoAudioState.isMuted())
        // Restores the saved mute so tests that run later see it unchanged.
        ReelImmersiveVideoAudioState.setMuted(muted)
    }


    /**
     * The Reels tab loads a second feed page once the pager nears the end of the first.
     */
    @Test
    fun theReelsTabPagesOnPastItsFirstPage() {
        TestBackend.signedInUser("pager1")
        val author = author("pager_a1")
        // Created first, then a pause and a full page of newer posts, so this clip falls to the
        // second page.
        videoPost(author, "second_page_clip")
        Thread.sleep(5)
        repeat(REELS_FEED_PAGE_SIZE) { videoPost(author, "first_page_clip$it") }
        AppScreen.launch().use { screen ->
            screen.click(iosL10n(screen.activity, "Reels")).waitForText("first_page_clip${REELS_FEED_PAGE_SIZE - 1}")
            // The pager pages on towards the 16th reel, its first reel of the second page.
            screen.waitUntil(message = { "no second page: ${screen.texts()}" }) {
                // The pager is the node with ScrollToIndex whose row count covers at least one
                // page.
                windowNodes(screen, dialogs = false).firstOrNull {
                    SemanticsActions.ScrollToIndex in it.config && (it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount ?: 0) >= REELS_FEED_PAGE_SIZE
                }?.let { pager ->
                    val pages = pager.config[SemanticsProperties.CollectionInfo].rowCount
                    // Scrolls to index REELS_FEED_PAGE_SIZE, the second page's first reel, or to
                    // the last row while fewer are loaded. Each round asks again until the next
                    // page arrives.
                    pager.config[SemanticsActions.ScrollToIndex].action?.invoke(minOf(pages - 1, REELS_FEED_PAGE_SIZE))
                }
                "second_page_clip" in screen.texts()
            }
        }
    }

    /**
     * The main feed's overlay pages on by loading the reels feed after the reel already shown.
     */
    @Test
    fun theMainFeedsOverlayPagesOnThroughTheReelsFeed() {
        val viewer = TestBackend.signedInUser()
        val author = author("mfeed1")
        val shown = videoPost(author, "shown_clip")
        val next = videoPost(author, "next_clip")
        val reelsApi = BackendReelsApi(endpoints, false)
        val states = ReelsPagerStates()
        states.reels.value = listOf(runBlocking { reelsApi.getReelFeedItemResolved(shown, viewer).getOrThrow() })
        states.loadedPostIds.value = listOf(shown)
        runBlocking {
            // Gets the same state holders as the user-post loader but pages the viewer's reels
            // feed.
            profileReelsMainFeedLoad(
                reelsApi, viewer, mutableStateOf(false), mutableStateOf(false), mutableStateOf(0), states.reels,
                states.reelState, states.loadedPostIds, states.followStates, states.followRequestedStates,
                states.likeStates, states.likeCounts, states.saveStates, BackendUserApi(endpoints, false), states.authorProfiles,
                states.authorHandles, states.authorAvatars,
            )
        }
        // Other reels may be in the feed, so only this author's are compared.
        val mine = states.reels.value.filter { it.userId == author }.map { it.sourcePostId }
        // The shown reel stays first and the next clip follows, with no duplicate.
        assertEquals(listOf(shown, next), mine)
        assertEquals("mfeed1", states.authorHandles.value[author])
    }

    /**
     * The search overlay loads recommendations, which the test makes start with its own post.
     */
    @Test
    fun theSearchOverlayPagesOnThroughTheRecommendations() {
        val viewer = TestBackend.signedInUser()
        val author = author("srec1")
        val postId = videoPost(author, "liked_clip")
        // Recommendations come the most liked first: liked past the shared stand-in's leader, this post leads the first page.
        val likes = runBlocking { BackendPostsApi(endpoints, false).getTopPosts(1).getOrThrow() }.first().let { it.likesCount + it.commentsCount + 1 }
        // Each like comes from a new user, srec_fan0, srec_fan1 and so on, so each counts once.
        runBlocking { repeat(likes) { BackendPostsApi(endpoints, false).likePost(postId, author("srec_fan$it")).getOrThrow() } }
        val states = ReelsPagerStates()
        val nextPage = mutableStateOf(0)
        runBlocking {
            profileReelsSearchRecommendationsLoad(
                BackendPostsApi(endpoints, false), mutableStateOf(false), mutableStateOf(false), nextPage, states.reels,
                states.reelState, states.loadedPostIds, viewer, states.followStates, states.followRequestedStates,
                states.likeStates, states.likeCounts, states.saveStates, BackendUserApi(endpoints, false),
                states.authorProfiles, states.authorHandles, states.authorAvatars, BackendReelsApi(endpoints, false),
            )
        }
        assertEquals("reel_post_$postId", states.reels.value.first().id)
        // The loader copies the post's like count into likeCounts under the reel id.
        assertEquals(likes, states.likeCounts.value["reel_post_$postId"])
        // One page loaded moves nextPage from 0 to 1.
        assertEquals(1, nextPage.value)
    }

    /**
     * Launches the app with infinite animations ended at their first frame, as the compose test rule
     * does: a popup (the reel's "⋯" menu) polls its anchor's place on every frame for as long as it
     * is open, so the main looper never runs out of frames and [AppScreen.idle] never returns.
     */
    @OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun launchWithoutInfiniteAnimations(): AppScreen {
        // Throwing CancellationException ends every infinite operation as soon as it starts.
        val noInfiniteAnimations = object : InfiniteAnimationPolicy {
            override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = throw CancellationException("no infinite animations in tests")
        }
        // The factory applies only while the block runs, so only the windows made by this launch
        // get the policy.
        return WindowRecomposerPolicy.withFactory({ it.createLifecycleAwareWindowRecomposer(noInfiniteAnimations) }) { AppScreen.launch() }
    }

    /** Merged semantics nodes of the activity's window, or (with [dialogs]) of its dialogs and popups, the newest first. */
    private fun windowNodes(screen: AppScreen, dialogs: Boolean): List<SemanticsNode> {
        // Reads the private list of every window's root view in the process, which includes
        // dialogs and popups the activity's own tree lacks.
        @Suppress("UNCHECKED_CAST")
        val views = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(WindowManagerGlobal.getInstance()) as List<View>
        // Finds each compose root in a view tree, descending through ViewGroups; other views yield
        // nothing.
        fun roots(view: View): List<RootForTest> = when (view) {
            is RootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        val decor = screen.activity.window.decorView
        // Without dialogs only the activity's decor is searched. With them every other window is
        // searched, in reverse list order.
        return (if (dialogs) views.filter { it !== decor }.reversed() else listOf(decor)).flatMap(::roots).flatMap { root ->
            generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
        }
    }

    /**
     * True only when one of the node's Text entries equals text exactly; a node with no Text gives
     * false.
     */
    private fun SemanticsNode.shows(text: String): Boolean = config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }

    /** Waits for the node showing [text] that has [action] (in a dialog or popup unless [dialogs] is false) and returns it. */
    private fun <T> node(screen: AppScreen, text: String, action: SemanticsPropertyKey<T>, dialogs: Boolean = true): SemanticsNode {
        // A node must have the action and show the text itself; a labelled child of a clickable
        // does not match.
        fun find() = windowNodes(screen, dialogs).firstOrNull { action in it.config && it.shows(text) }
        // On timeout the message names the text that had no actionable node.
        screen.waitUntil(message = { "no \"$text\" to act on" }) { find() != null }
        // Searches again after the wait; the !! assumes the node is still there.
        return find()!!
    }

    /** Taps "Новое" until its dialog opens: until the profile's own stories load it only says there are none. */
    private fun openNewHighlight(screen: AppScreen) =
        screen.waitUntil { screen.click("Новое"); windowNodes(screen, dialogs = true).isNotEmpty() }

    /**
     * Replaces the field's text through SetText rather than typing keys, then idles so the change
     * recomposes.
     */
    private fun typeInWindows(screen: AppScreen, label: String, value: String) {
        node(screen, label, SemanticsActions.SetText).config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        screen.idle()
    }

    /**
     * Searches the activity's window only, because the menu it opens is not yet showing.
     */
    private fun longClick(screen: AppScreen, text: String) {
        node(screen, text, SemanticsActions.OnLongClick, dialogs = false).config[SemanticsActions.OnLongClick].action?.invoke()
        screen.idle()
    }

    /**
     * The single reel's "Написать" opens a private chat whose peer is the reel's author.
     */
    @Test
    fun theSingleReelsWriteOpensThePrivateChatWithItsAuthor() {
        TestBackend.signedInUser("nia1")
        val postId = videoPost(author("oto1"), "delta")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("reel/$postId")
            screen.waitForText("delta").click("Написать").waitUntil { route(screen) == "chat/private/{currentUserId}/{chatId}/{peerUserId}" }
            // The peer is "uid_oto1", the id author() made for "oto1".
            assertEquals("uid_oto1", screen.navController().currentBackStackEntry?.arguments?.getString("peerUserId"))
        }
    }

    /**
     * Deleting from the reel's "⋯" menu must delete the post on the backend.
     */
    @Test
    fun deletingMyReelDeletesItsPostOnTheServer() {
        val me = TestBackend.signedInUser("quin1")
        val postId = videoPost(me, "atoll")
        launchWithoutInfiniteAnimations().use { screen ->
            screen.waitForText("Профиль").open("reel/$postId")
            screen.waitForText("atoll").click("⋯")
            screen.clickInWindows("Удалить")
            // Succeeds once getPost no longer returns a post.
            screen.waitUntil { runBlocking { BackendPostsApi(endpoints, false).getPost(postId) }.getOrNull() == null }
        }
    }

    /**
     * This test alone runs on a 390×844 dp screen.
     */
    @Config(qualifiers = "w390dp-h844dp")
    @Test
    fun myReelDeletedInMyProfilesOverlayLeavesTheGrid() {
        val me = TestBackend.signedInUser("gone1")
        videoPost(me, "gone_clip")
        launchWithoutInfiniteAnimations().use { screen ->
            val tiles = {
                windowNodes(screen, dialogs = false).filter { node ->
                    SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
                        node.size.height > 0 && node.size.width.toFloat() / node.size.height in 0.74f..0.8f
                }
            }
            // Taps the profile tab until a video tile appears, using the same aspect-ratio test as
            // the overlay test above.
            screen.waitUntil { screen.click("Профиль"); tiles().isNotEmpty() }
            // Opens the overlay from the first tile.
            tiles().first().config[SemanticsActions.OnClick].action?.invoke()
            screen.waitForText("gone_clip").click("⋯")
            screen.clickInWindows("Удалить")
            // The overlay closes after the deletion; the grid must then hold no tile.
            screen.waitUntil { "Закрыть" !in screen.texts() }
            assertTrue(tiles().isEmpty())
        }
    }
}
