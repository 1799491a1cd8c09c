package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.ReelFeedItem

/** Stories and reels: the first commit's reel actions and rules, on the backend stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class StoriesReelsTest {
    private lateinit var endpoints: BackendEndpoints

    @Before
    fun setUp() {
        endpoints = BackendEndpoints.fromRaw(TestBackend.reset().url)
    }

    private fun author(name: String): String = "uid_$name".also { TestBackend.standIn.createUser(it, name) }

    private fun videoPost(authorId: String, description: String): String = "p_$description".also { id ->
        runBlocking { BackendPostsApi(endpoints, false).createPost(id, authorId, description, listOf("${endpoints.apiBaseUrl}/m/$id.mp4"), "video", "", "").getOrThrow() }
    }

    @Test
    fun aPostIdResolvesToItsReel() {
        val viewer = TestBackend.signedInUser()
        val postId = videoPost(author("dina"), "surfing")
        val slots = mutableListOf<ReelFeedItem?>(null, null)
        runBlocking {
            resolveReelItem(BackendReelsApi(endpoints, false), postId, viewer, slots, 1)
            resolveReelItem(BackendReelsApi(endpoints, false), "no_such_post", viewer, slots, 0)
        }
        assertEquals(null, slots[0])
        val reel = slots[1]!!
        assertEquals("reel_post_$postId", reel.id)
        assertEquals(postId, sourcePostIdForReel(reel))
        assertEquals(postId, sourcePostIdForReel(reel.copy(sourcePostId = " ")))
        assertEquals(postId, reelIdentityKey(reel.copy(id = "other")))
        assertEquals(null, sourcePostIdForReel(reel.copy(id = "r1", sourcePostId = null)))
    }

    @Test
    fun reelActionsLikeSaveReportAndDeleteOwnReelWithItsPost() {
        val viewer = TestBackend.signedInUser()
        val reelsApi = BackendReelsApi(endpoints, false)
        val postId = videoPost(viewer, "mine")
        val reel = runBlocking { reelsApi.getReelFeedItemResolved(postId, viewer).getOrThrow() }
        val states = ReelsPagerStates().apply { reels.value = listOf(reel) }
        val inFlight = mutableStateOf(setOf(reel.id))
        val context = ApplicationProvider.getApplicationContext<Context>()
        var closed = false
        val deletedPosts = mutableListOf<String>()
        runBlocking {
            likeReel(reelsApi, reel, viewer, states.likeStates, states.likeCounts, context, inFlight)
            saveReel(reelsApi, reel, viewer, states.saveStates, states.actionState, context, inFlight)
            assertEquals("Сохранено", states.actionState.value)
            runReelMenuAction(reelsApi, reel, viewer, states.actionState, context, inFlight)
            assertEquals("Жалоба отправлена", states.actionState.value)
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
        assertTrue(runBlocking { reelsApi.getReelFeedItem(reel.id, viewer).isFailure })
    }
    @Test
    fun aStoryIsWatchedLikedAndDeletedByItsAuthor() {
        val me = TestBackend.signedInUser("stella1")
        val stories = BackendStoriesApi(endpoints, false)
        runBlocking { BackendPostsApi(endpoints, false).createStory("s_sea", me, "${endpoints.apiBaseUrl}/m/sea.jpg", "", "image", caption = "Sea").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("story/$me/s_sea")
            screen.waitForText("stella1").waitForText("Sea").click("♡ 0").waitForText("♥ 1")
            assertEquals(true, runBlocking { stories.getStory("s_sea", me).getOrThrow() }.isLiked)
            screen.click("Удалить")
            screen.waitUntil { runBlocking { stories.getUserStories(me, me).getOrThrow() }.isEmpty() && "stella1" !in screen.texts() }
        }
    }

    @Test
    fun aReelOpensFromItsPostLinkAndIsLiked() {
        val me = TestBackend.signedInUser("rita1")
        val postId = videoPost(author("oleg1"), "waves")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("reel/$postId")
            screen.waitForText("oleg1").waitForText("waves").click("♡").waitForText("♥")
            assertEquals(true, runBlocking { BackendReelsApi(endpoints, false).getReelFeedItemResolved(postId, me).getOrThrow() }.viewerLiked)
        }
    }

    @Test
    fun theFeedsOwnStoryCellOpensTheStoryComposer() {
        TestBackend.signedInUser("fay1")
        AppScreen.launch().use { screen ->
            screen.waitForText("Ваша история").click("+").waitForText("История")
        }
    }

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

    @Test
    fun storyProgressEndsAtOneAndClosesTheViewerOnce() {
        val progress = mutableFloatStateOf(0.98f)
        val closed = mutableStateOf(false)
        var backs = 0
        val listener = PlaybackEndListener(progress, { backs++ }, closed)
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertEquals(0, backs)
        listener.onPlaybackStateChanged(Player.STATE_ENDED)
        closeStoryOnce({ backs++ }, closed)
        setStoryProgress(progress, 1.4f)
        assertEquals(1f, progress.floatValue)
        assertEquals(1, backs)
    }
}
