/*
 * Covers the feed tab, post actions, comments, the hashtag and profile grids, and the inline video
 * player. Some tests launch AppScreen; others call the feed's state functions (loadMoreFeed,
 * hashtagPostsEffect, PostLikeClick) directly with fresh Compose states. Data is seeded through
 * BackendPostsApi and BackendUserApi against TestBackend.standIn, which setUp resets before each
 * test. The user and post helpers build ids from the shared seq counter plus System.nanoTime, so
 * ids never repeat within a run. Because labels change before requests finish, tests poll the
 * server until it matches. The see helper forces layout passes so lazily composed items reach the
 * semantics tree.
 */
package ru.talravia.app

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

/** The feed tab and the post screens it opens, run from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FeedAndPostsTest {
    /**
     * Getters rather than stored values: each access builds a fresh client from the current
     * TestBackend.standIn.url.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val endpoints get() = BackendEndpoints.fromRaw(TestBackend.standIn.url)
    private val postsApi get() = BackendPostsApi(endpoints, false)
    private val userApi get() = BackendUserApi(endpoints, false)
    /**
     * Bumped by user, post and the video test, so two ids made in the same nanosecond still
     * differ.
     */
    private var seq = 0

    @Before
    fun setUp() {
        TestBackend.reset()
    }

    /** Seeds a user named [name] plus a unique suffix; its id is "uid_" + that username. */
    private fun user(name: String): String = "uid_$name${++seq}${System.nanoTime() % 100_000}".also {
        TestBackend.standIn.createUser(it, it.removePrefix("uid_"))
    }

    private fun post(authorId: String, text: String): String = "post_${++seq}_${System.nanoTime()}".also { id ->
        Thread.sleep(3)
        // One object url is passed as the media list entry and as both later url arguments. The
        // video test passes "v" here with mp4 media instead of "i".
        val media = "${TestBackend.standIn.url}/storage/object/posts/$id.jpg"
        runBlocking { postsApi.createPost(id, authorId, text, listOf(media), "i", media, media).getOrThrow() }
    }

    /** A viewer (signed in) following an author who has one post. */
    private fun followedPost(text: String): Triple<String, String, String> {
        // The viewer is the signed-in user, so the next launch shows this viewer's feed.
        val viewer = TestBackend.signedInUser()
        val author = user("anna")
        runBlocking { userApi.followUser(viewer, author) }
        return Triple(viewer, author, post(author, text))
    }

    @Test
    fun feedShowsFollowedPostsElseTopPosts() {
        val (_, author, postId) = followedPost("Закат над морем")
        // The author's username is the id without "uid_", as user builds it.
        AppScreen.launch().use { it.see("Закат над морем").see(author.removePrefix("uid_")) }
        // A user who follows nobody sees the top posts instead (liked here past the shared stand-in's leader).
        val lead = runBlocking { postsApi.getTopPosts(1).getOrThrow() }.first().let { it.likesCount + it.commentsCount }
        // Each like comes from a new user, so no two likes come from the same user.
        repeat(lead + 1) { runBlocking { postsApi.likePost(postId, user("fan")).getOrThrow() } }
        // A second signed-in user who follows no one, so the next launch can show the post only
        // through the top posts.
        TestBackend.signedInUser()
        AppScreen.launch().use { it.see("Закат над морем") }
    }

    @Test
    fun likeAndSaveReachTheServer() {
        val (viewer, _, postId) = followedPost("Лайкни меня")
        AppScreen.launch().use { screen ->
            screen.see("Нравится: 0").see("like").click("like").see("Нравится: 1")
            screen.see("save").click("save").see("unsave")
            // The labels change before the requests end, and closing the screen cancels one still in flight.
            screen.waitUntil { runBlocking { postsApi.getFeedPostStates(viewer, listOf(postId)) }.getOrThrow().let { postId in it.likedIds && postId in it.savedIds } }
        }
        // Read after the screen has closed, so these are the states the server kept.
        val states = runBlocking { postsApi.getFeedPostStates(viewer, listOf(postId)) }.getOrThrow()
        assertEquals(setOf(postId), states.likedIds)
        assertEquals(setOf(postId), states.savedIds)
    }

    @Test
    fun likeRollsBackWhenTheServerRefuses() = runBlocking {
        val viewer = user("viewer")
        // The server has no post with this id, so the like request fails. The 4 is the like count
        // that must remain once the failure rolls the like back.
        val missing = FeedPostPreview("no_such_post", "x", "", null, 4, 0, 0, emptyList(), emptyList(), null, null)
        val likeStates = mutableStateOf(emptyMap<String, Boolean>())
        val likeCounts = mutableStateOf(emptyMap<String, Int>())
        val inFlight = mutableStateOf(emptySet<String>())
        // coroutineScope returns only after any coroutine PostLikeClick starts in this scope has
        // finished, so the assertions see the state after the refusal.
        coroutineScope { PostLikeClick(missing, this, inFlight, likeStates, likeCounts, postsApi, viewer, context).invoke() }
        // After the rollback, the like is stored as false, the count is back at 4 and the post is
        // no longer in flight.
        assertEquals(false, likeStates.value["no_such_post"])
        assertEquals(4, likeCounts.value["no_such_post"])
        assertTrue(inFlight.value.isEmpty())
    }

    @Test
    fun shareSendsThePostLink() {
        val (_, _, postId) = followedPost("Поделись")
        AppScreen.launch().use { screen ->
            screen.see("share").click("share")
            // Sharing starts a chooser. The intent actually shared is the chooser's EXTRA_INTENT.
            val chooser = shadowOf(screen.activity).nextStartedActivity
            val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            // The shared text is the server url followed by "/p/" and the post id.
            assertEquals("${TestBackend.standIn.url}/p/$postId", sent.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun likesListShowsWhoLiked() {
        val (_, _, postId) = followedPost("Кто лайкнул")
        val liker = user("liker")
        runBlocking { postsApi.likePost(postId, liker) }
        // Tapping the count opens "Отметки «Нравится»" ("Likes"), which lists the liker's
        // username.
        AppScreen.launch().use { it.see("Нравится: 1").click("Нравится: 1").see("Отметки «Нравится»").see(liker.removePrefix("uid_")) }
    }

    @Test
    fun commentsReplyAndExpandThread() {
        val (_, _, postId) = followedPost("Обсудим")
        val other = user("bob")
        runBlocking { postsApi.addComment(postId, other, "Первый!") }
        AppScreen.launch().use { screen ->
            screen.see("comments").click("comments").see("Первый!")
            // "Ответить" ("Reply") opens the field with its placeholder "Добавьте комментарий…"
            // ("Add a comment…"), which is also the label the text is typed into.
            screen.see("Ответить").click("Ответить").see("Добавьте комментарий…").type("Добавьте комментарий…", "Согласен").see("send").click("send")
            // "Скрыть ответы" ("Hide replies") shows that the reply opened as an expanded thread
            // under the first comment.
            screen.see("Согласен").see("Скрыть ответы")
        }
        val comments = runBlocking { postsApi.getPostComments(postId) }.getOrThrow().comments
        assertEquals(listOf("Первый!", "Согласен"), comments.map { it.text })
        // The reply's preview names the first comment as its parent, so it was sent as a reply and
        // not as a plain comment.
        assertEquals(comments[0].id, comments[1].replyPreview?.parentCommentID)
    }

    /** Paging: followed posts first, then recommended pages, until an empty page ends the feed. */
    @Test
    fun feedPagingStopsAtTheLastRecommendedPage() = runBlocking {
        val viewer = user("pager")
        val author = user("author")
        runBlocking { userApi.followUser(viewer, author) }
        post(author, "свой")
        val stranger = user("stranger")
        val recommended = post(stranger, "чужой")
        // A FeedStates instance keeps the states these assertions read across calls.
        val feed = FeedStates()
        // The first page holds only the followed author's post, and the top-feed fallback stays
        // off.
        coroutineScope { feed.loadMore(this, viewer) }
        assertEquals(listOf("свой"), feed.posts.value.map { it.description })
        assertFalse(feed.usingTopFeedFallback.value)
        // At most 30 further pages. Once isLastPage is set, each remaining turn skips its call.
        repeat(30) { if (!feed.isLastPage.value) coroutineScope { feed.loadMore(this, viewer) } }
        assertTrue(feed.isLastPage.value)
        // The stranger's post arrives as a recommendation, and no post id appears twice across all
        // loaded pages.
        assertTrue(recommended in feed.recommendedPostIds.value)
        assertEquals(feed.posts.value.size, feed.posts.value.map { it.id }.toSet().size)
        val pages = feed.currentPage.value
        // A call after the last page leaves currentPage unchanged.
        coroutineScope { feed.loadMore(this, viewer) }
        assertEquals(pages, feed.currentPage.value)
    }

    @Test
    fun hashtagModeSwitchReloadsInTheNewOrder() = runBlocking {
        val author = user("tagger")
        val tag = author.removePrefix("uid_")
        val older = post(author, "первый #$tag")
        val newer = post(author, "второй #$tag")
        // One like puts the older post first in Top order, while Recent puts the newer post first.
        runBlocking { postsApi.likePost(older, user("fan")) }
        val mode = mutableStateOf(HashtagFeedMode.Top)
        val posts = mutableStateOf(emptyList<FeedPostPreview>())
        val lastPage = mutableStateOf(false)
        val page = mutableStateOf(0)
        val state = mutableStateOf("")
        suspend fun load() = coroutineScope {
            // hashtagPostsEffect returns a function of a scope. Calling it with coroutineScope's
            // own scope makes load wait until that loading has finished.
            hashtagPostsEffect(mutableStateOf(false), mutableStateOf(false), lastPage, page, tag, postsApi, posts, state, mode)(this)
        }
        load()
        assertEquals(listOf(older, newer), posts.value.map { it.id })
        // The screen's mode switch empties the list, so the effect loads the Recent order.
        mode.value = HashtagFeedMode.Recent
        posts.value = emptyList()
        load()
        assertEquals(listOf(newer, older), posts.value.map { it.id })
        // The next page adds nothing: lastPage is set and the list stays at two posts.
        loadNextHashtagPage(mutableStateOf(false), mutableStateOf(false), lastPage, page, tag, postsApi, posts, state, mode)
        assertTrue(lastPage.value)
        assertEquals(2, posts.value.size)
    }

    /** A hashtag grid tile opens the posts sheet, where the owner edits the description and deletes the post. */
    @Test
    fun ownerEditsAndDeletesAPostFromThePostsSheet() {
        val me = TestBackend.signedInUser()
        val tag = me.removePrefix("uid_")
        val postId = post(me, "мой #$tag")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("hashtag/$me/$tag")
            // Grid tiles carry no text, so they are found with untitledClickables and tapped by
            // running their OnClick action directly.
            screen.waitUntil { screen.untitledClickables().isNotEmpty() }
            screen.untitledClickables().first().config[SemanticsActions.OnClick].action?.invoke()
            // "actions" opens the owner's menu with "Изменить описание" ("Edit description").
            screen.see("Публикации").see("мой #$tag").click("actions").click("Изменить описание")
            // Surrounding spaces are trimmed: "  новое  " is shown and stored as "новое".
            screen.type("Описание", "  новое  ").click("Сохранить").see("новое")
            assertEquals("новое", runBlocking { postsApi.getPost(postId) }.getOrThrow()?.description)
            screen.click("actions").click("Удалить публикацию")
            // Deleting closes the "Публикации" ("Posts") sheet, and the post can no longer be read
            // from the server.
            screen.waitUntil { "Публикации" !in screen.texts() }
            assertEquals(null, runBlocking { postsApi.getPost(postId) }.getOrNull())
        }
    }

    /** A description edited in the hashtag's posts sheet is the one the sheet shows when opened again. */
    @Test
    fun anEditedDescriptionStaysWhenTheHashtagSheetOpensAgain() {
        val me = TestBackend.signedInUser()
        val tag = me.removePrefix("uid_")
        post(me, "старое #$tag")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("hashtag/$me/$tag")
            screen.waitUntil { screen.untitledClickables().isNotEmpty() }
            screen.untitledClickables().first().config[SemanticsActions.OnClick].action?.invoke()
            screen.see("Публикации").click("actions").click("Изменить описание")
            // The editor closes once the server has the new text (closing the sheet earlier cancels the save).
            screen.type("Описание", "новое #$tag").click("Сохранить").waitUntil { "Описание" !in screen.texts() }
            // The sheet's "back" is drawn over the hashtag screen's own.
            screen.activityNodes().last { "back" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() && SemanticsActions.OnClick in it.config }
                .config[SemanticsActions.OnClick].action?.invoke()
            screen.waitUntil { "Публикации" !in screen.texts() }
            // Reopening the first tile must show the text saved above, not the old description.
            screen.untitledClickables().first().config[SemanticsActions.OnClick].action?.invoke()
            screen.see("Публикации").see("новое #$tag")
        }
    }

    /** A hashtag's later pages load once its grid is scrolled to the end, not all at once. */
    @Test
    fun aHashtagsLaterPagesLoadAtTheEndOfTheGrid() {
        val me = TestBackend.signedInUser()
        val tag = me.removePrefix("uid_")
        // 65 posts under one tag, enough that the grid cannot load them all in its first page.
        repeat(65) { post(me, "плитка $it #$tag") }
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("hashtag/$me/$tag")
            screen.waitUntil { screen.untitledClickables().size >= 30 }
            // About a second of frames, so the first page has settled before its tile count is
            // taken.
            repeat(20) { screen.idle(); Thread.sleep(50) }
            val firstPage = screen.untitledClickables().size
            // Scrolls the first scrollable node far past its end. The wait below then needs more
            // tiles than the first page held.
            screen.activityNodes().first { SemanticsActions.ScrollBy in it.config }.config[SemanticsActions.ScrollBy].action?.invoke(0f, 100_000f)
            screen.waitUntil { screen.untitledClickables().size > firstPage }
        }
    }

    /** A hashtag's first page answered after some frames still shows. */
    @Test
    fun aSlowHashtagFirstPageStillShows() {
        val me = TestBackend.signedInUser()
        val tag = me.removePrefix("uid_")
        post(me, "медленно #$tag")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль")
            TestBackend.standIn.hold("/hashtags/posts/top")
            try {
                screen.open("hashtag/$me/$tag")
                // Frames for a second, so the first request has reached the stand-in before it is answered.
                repeat(20) { screen.idle(); Thread.sleep(50) }
                // The held request is answered; a request sent again would wait.
                TestBackend.standIn.release()
                // Requests to this path are held again, so only the answer already given can fill
                // the grid.
                TestBackend.standIn.hold("/hashtags/posts/top")
                screen.waitUntil { screen.untitledClickables().isNotEmpty() }
            } finally {
                // Released in finally, so no held request is left waiting after this test, even on
                // failure.
                TestBackend.standIn.release()
            }
        }
    }

    /** Another user's grid opens the same sheet, without the owner's actions. */
    @Test
    fun aProfileGridTileOpensThePostsSheet() {
        val me = TestBackend.signedInUser()
        val author = user("grid")
        post(author, "Из сетки")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("profile/$me/${author.removePrefix("uid_")}")
            // The grid's tiles are the untitled elements of its 0.77 width-to-height ratio.
            screen.waitUntil(20_000) {
                // The band 0.74 to 0.8 holds tiles 77 wide by 100 high (0.77). The height check
                // keeps zero-height nodes out of the division.
                screen.untitledClickables().firstOrNull { it.size.height > 0 && it.size.width.toFloat() / it.size.height in 0.74f..0.8f }
                    ?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
                "Публикации" in screen.texts()
            }
            screen.see("Из сетки")
            // "actions" is the owner's menu, so it is absent on another user's post.
            assertFalse("actions" in screen.texts())
        }
    }

    /** My own profile's grid opens the sheet too, with the owner's actions. */
    @OptIn(ExperimentalComposeUiApi::class)
    @Test
    fun myProfileGridTileOpensThePostsSheet() {
        val me = TestBackend.signedInUser()
        post(me, "Моя сетка")
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").click("Профиль")
            screen.waitUntil(20_000, { "no tile: ${screen.texts()}" }) {
                // The grid comes below the header, the buttons and the tabs: the list scrolls to it.
                screen.activityNodes().filter { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
                    .forEach { it.config.getOrNull(SemanticsActions.ScrollBy)?.action?.invoke(0f, 1_000f) }
                // Lays every Compose root out after scrolling, so the items now reached are
                // composed before the tile search.
                roots(screen.activity.window.decorView).forEach { it.measureAndLayoutForTest() }
                screen.untitledClickables().firstOrNull { it.size.height > 0 && it.size.width.toFloat() / it.size.height in 0.74f..0.8f }
                    ?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
                "Публикации" in screen.texts()
            }
            screen.see("Моя сетка").see("actions")
        }
    }

    @Test
    fun theVisibleVideoPostPlaysWithTheSharedMuteSwitch() {
        val viewer = TestBackend.signedInUser()
        val author = user("film")
        runBlocking { userApi.followUser(viewer, author) }
        // A video post: mp4 media, kind "v", and jpg urls for the other two arguments.
        val id = "post_${++seq}_${System.nanoTime()}"
        val media = "${TestBackend.standIn.url}/storage/object/posts/$id"
        runBlocking { postsApi.createPost(id, author, "Кино", listOf("$media.mp4"), "v", "$media.jpg", "$media.jpg").getOrThrow() }
        // isMuted is shared by every inline video. It starts true here and is set back to true in
        // finally, so other tests begin muted.
        FeedInlineVideoAudioState.isMuted = true
        try {
            AppScreen.launch().use { screen -> screen.see("Кино").see("video").click("unmute").see("mute") }
            // Tapping "unmute" cleared the shared flag, not only that player's label.
            assertFalse(FeedInlineVideoAudioState.isMuted)
        } finally {
            FeedInlineVideoAudioState.isMuted = true
        }
    }

    @Test
    fun onlyTheFirstPlaybackErrorSwitchesToSoftwareDecoders() {
        val firstFrame = mutableStateOf(true)
        val softwareFallback = mutableStateOf(false)
        val listener = FeedInlineVideoPlayerListener(firstFrame, softwareFallback)
        val error = PlaybackException("decoder", null, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED)
        // The first error switches to the software fallback and clears firstFrame.
        listener.onPlayerError(error)
        assertTrue(softwareFallback.value)
        assertFalse(firstFrame.value)
        listener.onRenderedFirstFrame()
        // With a frame rendered in between, this second error leaves firstFrame true, so it is not
        // handled like the first.
        listener.onPlayerError(error)
        assertTrue(firstFrame.value)
    }

    /**
     * Waits for [text], laying the window out before each look: under Robolectric a lazy list
     * composes the items it gained only on a layout pass.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun AppScreen.see(text: String): AppScreen {
        // On a 10 s timeout, the failure message lists the texts on screen in place of the
        // expected one.
        waitUntil(10_000, { "\"$text\" not on screen; texts: ${texts()}" }) {
            roots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
            text in texts()
        }
        return this
    }

    /**
     * Walks the view tree depth first and collects every view that is a Compose root, without
     * searching inside a root's own children.
     */
    private fun roots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Exposes the states the paging test reads. Each other loadMoreFeed parameter gets a new state
     * from s on every call, so nothing in those carries over between pages.
     */
    private inner class FeedStates {
        val posts = mutableStateOf(emptyList<FeedPostPreview>())
        val isLastPage = mutableStateOf(false)
        val currentPage = mutableStateOf(0)
        val usingTopFeedFallback = mutableStateOf(false)
        val recommendedPostIds = mutableStateOf(emptySet<String>())
        private fun <T> s(value: T): MutableState<T> = mutableStateOf(value)

        fun loadMore(scope: kotlinx.coroutines.CoroutineScope, userId: String) = loadMoreFeed(
            scope, s(false), s(false), isLastPage, usingTopFeedFallback, posts, currentPage, userId, userApi, postsApi,
            s(""), recommendedPostIds, s(false), s(emptyList<PublicUserSummary>()), s(emptySet()), s(false),
            s(emptyMap()), s(emptyMap()), s(emptySet()), s(emptyMap()), s(emptyMap()), s(emptyMap()), s(emptyMap()),
            s(emptyMap()), context, s(""), s(""),
        )
    }

    @Test
    fun aFeedShorterThanTheScreenLoadsTheRecommendations() {
        // A single followed post cannot fill the screen, and the stranger's post is there to be
        // recommended.
        followedPost("Единственный пост")
        post(user("stranger"), "Чужой пост")
        AppScreen.launch().use { screen ->
            screen.see("Единственный пост").waitUntil(message = { screen.texts().toString() }) {
                // Scrolls the first vertical list on each check until the "Рекомендации"
                // ("Recommendations") heading shows.
                screen.activityNodes().first { SemanticsProperties.VerticalScrollAxisRange in it.config }.config[SemanticsActions.ScrollBy].action?.invoke(0f, 1_000f)
                "Рекомендации" in screen.texts()
            }
        }
    }
}
