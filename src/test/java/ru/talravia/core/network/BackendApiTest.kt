package ru.talravia.core.network

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.talravia.stubs.backend.BackendStandIn
import ru.talravia.stubs.backend.VersionPolicy

/** Each API family through its real class against the backend stand-in, then the branches callers rest on. */
class BackendApiTest {
    private val backend = BackendStandIn.start()
    private val endpoints = BackendEndpoints.fromRaw(backend.url)
    private val users = BackendUserApi(endpoints, false)
    private val posts = BackendPostsApi(endpoints, false)

    @After
    fun stop() = backend.close()

    private fun signUp(id: String) = runBlocking {
        assertTrue(users.createUser(id, "$id@mail.test", id, id.uppercase()).getOrThrow())
    }

    @Test
    fun usersAreFoundFollowedAndBlocked() = runBlocking {
        signUp("ann"); signUp("bob")
        // Lookups by username return "ann" because signUp uses the id as the username.
        assertEquals("ann", users.getUserIdByUsername("ann").getOrThrow())
        assertEquals("ann@mail.test", users.getEmailByUsername("ann").getOrThrow())
        assertFalse(users.isUsernameAvailable("ann").getOrThrow())
        // The first id follows the second: afterwards ann's state toward bob shows isFollowing and
        // bob's followers list holds only ann.
        assertTrue(users.follow("ann", "bob").getOrThrow())
        assertTrue(users.getProfileRelationState("ann", "bob").getOrThrow().isFollowing)
        assertEquals(listOf("ann"), users.getRelationUserIds("bob", "followers").getOrThrow())
        // Blocking is checked from bob's side, the user who blocked.
        assertTrue(users.blockUser("bob", "ann").getOrThrow())
        assertTrue(users.getProfileRelationState("bob", "ann").getOrThrow().isUserBlocked)
    }

    @Test
    fun postsAreLikedSavedAndCommented() = runBlocking {
        signUp("ann")
        val url = posts.uploadPostMedia("ann", "p1", "image", byteArrayOf(1, 2, 3), "image/jpeg").getOrThrow()
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        assertEquals(listOf<Byte>(1, 2, 3), served.body!!.bytes().toList())
        assertTrue(posts.createPost("p1", "ann", "hi #sun", listOf(url), "image", url, url).getOrThrow())
        assertTrue(posts.likePost("p1", "ann").getOrThrow())
        assertTrue(posts.savePost("p1", "ann").getOrThrow())
        assertTrue(posts.addComment("p1", "ann", "nice").getOrThrow())
        // Liked and saved sets are asked only for the listed post ids.
        val states = posts.getFeedPostStates("ann", listOf("p1")).getOrThrow()
        assertEquals(setOf("p1"), states.likedIds)
        assertEquals(setOf("p1"), states.savedIds)
        assertEquals(listOf("nice"), posts.getPostComments("p1").getOrThrow().comments.map { it.text })
        assertEquals(listOf("p1"), posts.getSavedPosts("ann").getOrThrow().posts.map { it.id })
        assertEquals(listOf("p1"), posts.getUserPosts("ann").getOrThrow().posts.map { it.id })
    }

    @Test
    fun privateMessagesReachBothChatLists() = runBlocking {
        signUp("ann"); signUp("bob")
        val chats = BackendChatsApi(endpoints, false)
        assertTrue(chats.sendPrivateTextMessage("c1", "ann", "bob", "hello").getOrThrow())
        // single() also asserts bob has exactly one chat; the unread count is 1 because bob
        // received the message.
        val bobChat = chats.getPrivateChats("bob").getOrThrow().single()
        assertEquals(1, bobChat.unreadCount)
        assertEquals(listOf("hello"), chats.getPrivateMessages("c1", "bob").getOrThrow().map { it.text })
        // The sender's list holds the same chat id.
        assertEquals("c1", chats.getPrivateChats("ann").getOrThrow().single().chatId)
    }

    @Test
    fun notificationsCountAFollow() = runBlocking {
        signUp("ann"); signUp("bob")
        users.follow("ann", "bob").getOrThrow()
        val notifications = BackendNotificationsApi(endpoints, false)
        // The follow by ann must produce exactly one notification for bob.
        assertEquals(1, notifications.getNotifications("bob").getOrThrow().notifications.size)
        assertTrue(notifications.readNotifications("bob").getOrThrow())
    }

    @Test
    fun storiesAreListedLikedAndDeleted() = runBlocking {
        signUp("ann")
        // The story is created through the posts client but read, liked and deleted through the
        // stories client.
        assertTrue(posts.createStory("s1", "ann", "http://m/s.jpg", "http://m/t.jpg", "image").getOrThrow())
        val stories = BackendStoriesApi(endpoints, false)
        assertEquals(listOf("s1"), stories.getUserStories("ann", "ann").getOrThrow().map { it.id })
        assertTrue(stories.toggleStoryLike("s1", "ann").getOrThrow().liked)
        assertTrue(stories.deleteStory("s1", "ann").getOrThrow())
        assertTrue(stories.getUserStories("ann", "ann").getOrThrow().isEmpty())
    }

    @Test
    fun aVideoPostBecomesALikeableReel() = runBlocking {
        signUp("ann")
        posts.createPost("p1", "ann", "clip", listOf("http://m/v.mp4"), "video", "http://m/t.jpg", "http://m/t.jpg").getOrThrow()
        val reels = BackendReelsApi(endpoints, false)
        // The reel id comes from syncing the video post; its owner is the post's author.
        val reelId = reels.syncReelFromPost("p1").getOrThrow().reelId
        assertEquals("ann", reels.getReel(reelId, "ann").getOrThrow().userId)
        val like = reels.toggleLike(reelId, "ann").getOrThrow()
        assertTrue(like.liked)
        assertEquals(1, like.likesCount)
    }

    @Test
    fun aLiveStreamTakesCommentsAndShowsOnTheMap() = runBlocking {
        signUp("ann")
        val live = BackendLiveApi(endpoints, false)
        val started = live.startLive("ann", "ann", "Hi", showOnMap = true, latitude = 55.7, longitude = 37.6).getOrThrow()
        assertEquals(started.streamId, live.getStream(started.streamId, "ann").getOrThrow()?.id)
        assertEquals("yo", live.sendComment(started.streamId, "ann", "ann", "yo").getOrThrow().text)
        assertEquals(listOf("yo"), live.listComments(started.streamId, 20).getOrThrow().map { it.text })
        val map = BackendMapApi(endpoints, false)
        // Passing null still returns exactly one stream, the one just started with showOnMap set.
        assertEquals(1, map.getMapLiveStreams(null).getOrThrow().size)
        // Ending comes last, after the map has been checked.
        assertTrue(live.endLive(started.streamId, "ann").getOrThrow())
    }

    @Test
    fun eventsAreCreatedJoinedAndMapped() = runBlocking {
        signUp("ann"); signUp("bob")
        val events = BackendEventsApi(endpoints, false)
        assertTrue(
            events.createEvent(
                "e1", "ann", "Party", "music", "publicEvent", "http://m/e.jpg", "http://m/e.jpg", listOf("http://m/e.jpg"),
                listOf("http://m/e.jpg"), "fun", "2030-01-01T10:00:00Z", "2030-01-01T12:00:00Z", null, 55.7, 37.6, "Moscow",
            ).getOrThrow(),
        )
        assertEquals("Party", events.getEvent("e1").getOrThrow()?.name)
        assertTrue(events.joinEvent("e1", "bob").getOrThrow())
        assertTrue("bob" in events.getParticipantIds("e1").getOrThrow())
        // Map events must contain only the event created here.
        assertEquals(listOf("e1"), BackendMapApi(endpoints, false).getMapEvents().getOrThrow().map { it.id })
    }

    @Test
    fun aCallStateIsSetAndReadBack() = runBlocking {
        signUp("ann"); signUp("bob")
        val calls = BackendCallsApi(endpoints, false)
        assertTrue(calls.setCallState("c1", "r1", "ch1", "ann", "bob", "ringing", "audio").getOrThrow())
        val state = calls.getCallState("c1").getOrThrow()
        assertEquals("ringing", state.status)
        assertEquals("bob", state.calleeId)
        // Only a non-blank token is asserted, not its contents.
        assertTrue(calls.getRtcToken("ch1", 7).getOrThrow().token.isNotBlank())
    }

    @Test
    fun userSummariesFallBackToTheirDocumentedDefaults() {
        // A whitespace-only id makes the summary null, even when a username is given.
        assertNull(org.json.JSONObject("""{"id":"  ","username":"x"}""").toPublicUserSummary())
        // Two entries under followers give a count of 2, a negative followingCount becomes 0,
        // c_avatarURL fills avatarUrl, city fills location and a missing name stays null.
        val user = org.json.JSONObject(
            """{"id":"u1","followers":{"a":1,"b":1},"followingCount":-3,"c_avatarURL":"http://m/a.jpg","city":"Oslo"}""",
        ).toPublicUserSummary()!!
        assertEquals(2, user.followersCount)
        assertEquals(0, user.followingCount)
        assertEquals("http://m/a.jpg", user.avatarUrl)
        assertEquals("Oslo", user.location)
        assertNull(user.name)
    }

    @Test
    fun endpointsTakeTheFirstNonBlankEntryNormalized() {
        val parsed = BackendEndpoints.fromRaw(" a/ , ,b")
        assertEquals("https://a", parsed.apiBaseUrl)
        assertEquals("https://a/live/ws", parsed.liveWebSocketBaseUrl)
        assertEquals(BackendEndpoints.DEFAULT_PRIMARY_ENDPOINT, BackendEndpoints.fromRaw(" , ").apiBaseUrl)
        assertEquals("http://127.0.0.1:8080", " http://127.0.0.1:8080// ".normalizeUrl())
    }

    @Test
    fun emptyUsernameIsRefusedBeforeAnyRequest() = runBlocking {
        // A request count of 0 shows the blank username is refused before any HTTP call is made.
        val server = MockWebServer()
        val api = BackendUserApi(BackendEndpoints.fromRaw(server.url("/").toString()), false)
        assertNull(api.getUserIdByUsername("  ").getOrNull())
        assertEquals(0, server.requestCount)
        server.shutdown()
    }

    @Test
    fun aServerErrorBecomesAFailedResultAndASignedUploadWithNoUrlFails() = runBlocking {
        val server = MockWebServer()
        // Responses are served in order: the 500 answers likePost, and the empty object answers
        // the upload, which fails because it carries no URL.
        server.enqueue(MockResponse().setResponseCode(500).setBody("{}"))
        server.enqueue(MockResponse().setBody("{}"))
        val api = BackendPostsApi(BackendEndpoints.fromRaw(server.url("/").toString()), false)
        assertTrue(api.likePost("p1", "ann").isFailure)
        assertTrue(api.uploadPostMedia("ann", "p1", "image", byteArrayOf(1), "image/jpeg").isFailure)
        server.shutdown()
    }

    @Test
    fun aMissingVersionPolicyFailsAndASetOneIsRead() = runBlocking {
        val app = BackendAppApi(endpoints, false)
        assertTrue(app.getVersionPolicy().isFailure)
        backend.versionPolicy = VersionPolicy("1.0.0", "2.0.0", 1, 2, forceUpdate = true)
        val policy = app.fetchVersionPolicy()
        assertEquals("2.0.0", policy.latestVersion)
        assertTrue(policy.forceUpdate)
    }
}
