/*
 * Exercises search, the map and events, partly through AppScreen taps against TestBackend.standIn
 * and partly by calling the screens' helper functions directly with mutableStateOf holders. Many
 * tests append System.nanoTime() digits to ids and handles, so that rows seeded by one test are
 * not matched by another test's queries in the same backend. The tests that change shared
 * recommendations delete their posts afterwards. Location tests first place the device through
 * Robolectric's shadow LocationManager, and map tests read GoogleMapStandIn.lastProperties to see
 * what the screen applied.
 */
package ru.talravia.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.google.maps.android.compose.GoogleMapStandIn
import com.google.maps.android.compose.MapType
import java.io.File
import org.robolectric.Shadows.shadowOf
import ru.talravia.core.network.BackendMapApi
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendPostsApi

@RunWith(RobolectricTestRunner::class)
class SearchMapEventsTest {
    @Before
    fun setUp() {
        // Unlike in ProfilesTest, the reset's return value is not kept; endpoints re-reads
        // standIn.url instead.
        TestBackend.reset()
    }

    /**
     * A getter, so each use builds BackendEndpoints from the current standIn.url rather than from
     * a value captured when the test object was constructed, before setUp had run.
     */
    private val endpoints get() = BackendEndpoints.fromRaw(TestBackend.standIn.url)

    @Test
    fun searchTabFindsAUserAndOpensTheProfile() {
        // nanoTime modulo 100000 keeps up to five digits; for example, 1234567890 gives 67890 and
        // the handle 's67890found'. The prefix keeps the typed query from matching other tests'
        // users.
        val tag = "s${System.nanoTime() % 100000}"
        TestBackend.standIn.createUser("uid_${tag}found", "${tag}found")
        TestBackend.signedInUser("${tag}me")
        AppScreen.launch().use { screen ->
            screen.waitForText("Поиск").click("Поиск").waitForText("QR-код").type("Поиск", "${tag}fo")
            // Typing '<tag>fo' matches the seeded handle. Tapping the result opens the profile,
            // and its follow button shows that the profile has loaded.
            screen.click("${tag}found").waitForText("Подписаться")
            // Opened from search, the route's username argument holds the handle.
            assertEquals("${tag}found", screen.navController().currentBackStackEntry?.arguments?.getString("username"))
        }
    }

    @Config(qualifiers = "w390dp-h844dp")
    @Test
    fun aRecommendationTileOpensThePostsSheetAtThatPost() {
        val tag = "r${System.nanoTime() % 100000}"
        TestBackend.standIn.createUser("uid_${tag}a", "${tag}a")
        // Enough posts that the sheet scrolls to the tapped one.
        (1..4).forEach { text ->
            val media = "${TestBackend.standIn.url}/storage/object/posts/$tag$text.jpg"
            // The same storage URL fills the media list and the two later string arguments. "i" is
            // passed as the media type, as the grid tiles for photos expect.
            runBlocking { BackendPostsApi(endpoints, false).createPost("p_$tag$text", "uid_${tag}a", "$tag $text", listOf(media), "i", media, media).getOrThrow() }
            // Spaces the four creations a few milliseconds apart, so they are made in a set
            // sequence.
            Thread.sleep(3)
        }
        TestBackend.signedInUser("${tag}me")
        // The tiles show images alone: the third post's tile stands where the stand-in recommends it, after the fourth's.
        val index = runBlocking { BackendPostsApi(endpoints, false).getRecommendedPosts(0, 30).getOrThrow() }.posts.indexOfFirst { it.id == "p_${tag}3" }
        AppScreen.launch().use { screen ->
            screen.waitForText("Поиск").click("Поиск").waitForText("QR-код")
            // Tiles are untitled clickables whose width-to-height ratio lies between 0.74 and 0.8;
            // for example, 120 by 156 gives about 0.769. The wide tab-like elements fall outside
            // this range.
            val tiles = { screen.untitledClickables().filter { it.size.width.toFloat() / it.size.height in 0.74f..0.8f } }
            // Waits until the grid holds more tiles than the index, so the lookup below is in
            // range.
            screen.waitUntil { tiles().size > index }
            tiles()[index].config[SemanticsActions.OnClick].action?.invoke()
            screen.waitForText("Публикации").waitForText("$tag 3")
            // Post 4 comes before post 3 in the recommendations. Its absence shows that the sheet
            // opened scrolled to the tapped post rather than at its top.
            assertFalse("$tag 4" in screen.texts())
            // System back closes the sheet as its back arrow does, over the search that stays.
            screen.activity.onBackPressedDispatcher.onBackPressed()
            screen.waitUntil { "Публикации" !in screen.texts() }
            // Back must close only the sheet; the activity must not start finishing.
            assertFalse(screen.activity.isFinishing)
            screen.waitForText("QR-код")
        }
    }

    /** Grants the location permission and puts the device at 59.93, 30.33. */
    private fun deviceAtSaintPetersburg(): Application {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The permission is granted on the shadow application, so the app's checks for fine
        // location pass without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        // GPS is enabled and given a last-known fix stamped with the current time.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.93; longitude = 30.33; time = System.currentTimeMillis() },
        )
        // Returned so callers can read the app's SharedPreferences.
        return app
    }

    @Test
    fun theMapShowsTheChosenDisplayType() {
        val me = TestBackend.signedInUser("mapview${System.nanoTime() % 100000}")
        AppScreen.launch().use { screen ->
            screen.open("map/$me").click("Вид карты").click("Спутник").click("Пробки").click("Точки интереса").click("Применить")
            // Satellite showing up means Apply went through. The traffic and style checks then
            // read the same last properties.
            screen.waitUntil { GoogleMapStandIn.lastProperties.mapType == MapType.SATELLITE }
            assertTrue(GoogleMapStandIn.lastProperties.isTrafficEnabled)
            // Of the options picked, points of interest are seen here only as a non-null
            // mapStyleOptions.
            assertTrue(GoogleMapStandIn.lastProperties.mapStyleOptions != null)
        }
    }

    @Test
    fun centerOnMeMovesTheCameraAndTheMapRemembersIt() {
        val app = deviceAtSaintPetersburg()
        val me = TestBackend.signedInUser("mapme${System.nanoTime() % 100000}")
        AppScreen.launch().use { screen ->
            screen.open("map/$me").click("Моё местоположение")
            // The map keeps its camera in the 'search_map' preferences under camera_lat and
            // camera_lng.
            val prefs = app.getSharedPreferences("search_map", Context.MODE_PRIVATE)
            // Polls until the saved latitude is 59.93f. getFloat returns the 0f default while
            // nothing has been saved yet.
            screen.waitUntil { prefs.getFloat("camera_lat", 0f) == 59.93f }
            assertEquals(30.33f, prefs.getFloat("camera_lng", 0f), 1e-4f)
        }
    }

    @Test
    fun anEventCreatedOnTheMapIsFoundAndJoinedByAnotherUser() {
        deviceAtSaintPetersburg()
        val tag = "${System.nanoTime() % 100000}"
        val organizer = TestBackend.signedInUser("evorg$tag")
        // A 40 by 30 JPEG written to a temp file serves as the picked cover.
        val cover = File.createTempFile("cover", ".jpg")
        cover.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        AppScreen.launch().use { screen ->
            screen.open("map/$organizer").click("Создать").click("Событие").click("Вечеринка").click("Выбрать фото")
            // Robolectric records the picker intent instead of opening it. Its result is then fed
            // back to the activity with the temp file's URI.
            val request = shadowOf(screen.activity).nextStartedActivityForResult
            shadowOf(screen.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(cover)))
            // idle lets the activity handle the fed-back result before the crop step is clicked.
            screen.idle().click("Обрезать").click("Далее").type("Название", "Пикник $tag")
            // An end before the start is not taken.
            screen.type("Начало", "01.05.2030 18:00").type("Окончание", "01.05.2030 17:00").click("Далее")
            // An end at 17:00 before a start at 18:00 on the same day is refused with a toast.
            assertEquals("Окончание не может быть раньше начала", ShadowToast.getTextOfLatestToast())
            // Only the end is retyped; the start typed before stays in place.
            screen.type("Окончание", "01.05.2030 20:00").click("Далее")
            // The device's place, named by its coordinates when the geocoder knows no name.
            screen.click("Я здесь").waitForText("59.93000, 30.33000").click("Далее").click("Создать событие")
            // A lambda, so that every poll fetches the map's events again from the backend.
            val events = { runBlocking { BackendMapApi(endpoints, false).getMapEvents().getOrThrow() } }
            screen.waitUntil { events().any { it.name == "Пикник $tag" } }
            // The event picked earlier as a party is stored with the theme 'party'.
            assertEquals("party", runBlocking { BackendEventsApi(endpoints, false).getEvent(events().first { it.name == "Пикник $tag" }.id).getOrThrow()!!.theme })
        }
        // The next launch runs as this second user, who did not organize the event.
        val guest = TestBackend.signedInUser("evguest$tag")
        AppScreen.launch().use { screen ->
            screen.open("map/$guest").click("Список").click("Пикник $tag").click("Присоединиться").waitForText("Выйти")
        }
        val eventId = runBlocking { BackendMapApi(endpoints, false).getMapEvents().getOrThrow() }.first { it.name == "Пикник $tag" }.id
        // Only the guest is listed: the organizer's creation did not add them as a participant.
        assertEquals(listOf(guest), runBlocking { BackendEventsApi(endpoints, false).getParticipantIds(eventId).getOrThrow() })
    }

    @Test
    fun aJoinedViewerSeesLeaveOnlyOnceTheirStateLoads() {
        // The full nanoTime is used in the id; takeLast(5) shortens it for the handle.
        val organizer = "uid_join_${System.nanoTime()}"
        TestBackend.standIn.createUser(organizer, "jn${organizer.takeLast(5)}")
        val viewer = TestBackend.signedInUser("jnv${System.nanoTime() % 100000}")
        runBlocking {
            BackendEventsApi(endpoints, false).createEvent(
                "ev_$organizer", organizer, "Забег", "meetup", "publicEvent", "http://img.example/e.jpg", "http://img.example/e.jpg",
                listOf("http://img.example/e.jpg"), listOf("http://img.example/e.jpg"), "", "2030-05-01T10:00:00Z", "2030-05-01T12:00:00Z", "", 55.75, 37.61, "Парк",
            ).getOrThrow()
            // The viewer has joined before the screen opens, so the correct button is the leave
            // one.
            BackendEventsApi(endpoints, false).joinEvent("ev_$organizer", viewer).getOrThrow()
        }
        AppScreen.launch().use { screen ->
            TestBackend.standIn.hold("/feed/events/states")
            try {
                screen.open("event/$viewer/ev_$organizer")
                // About 20 times 25 ms, or roughly 500 ms, of idling while the states are held.
                // The join button must not show in that time, because the viewer's joined state is
                // not yet known.
                repeat(20) { screen.idle(); Thread.sleep(25) }
                assertFalse("Присоединиться" in screen.texts())
            } finally {
                // Released in finally, so a failing assertion does not leave the path held for the
                // screen's remaining requests.
                TestBackend.standIn.release()
            }
            // Once the states answer, the leave button shows.
            screen.waitForText("Выйти")
        }
    }

    @Test
    fun theEventsActionsSheetOpensItsLinkAsAWebAddress() {
        val organizer = "uid_link_${System.nanoTime()}"
        TestBackend.standIn.createUser(organizer, "lnk${organizer.takeLast(5)}")
        runBlocking {
            // The event's link is stored without a scheme, as 'example.org/lecture'.
            BackendEventsApi(endpoints, false).createEvent(
                "ev_$organizer", organizer, "Лекция", "meetup", "publicEvent", "http://img.example/e.jpg", "http://img.example/e.jpg",
                listOf("http://img.example/e.jpg"), listOf("http://img.example/e.jpg"), "", "2030-05-01T10:00:00Z", "2030-05-01T12:00:00Z", "example.org/lecture", 55.75, 37.61, "Парк",
            ).getOrThrow()
        }
        val viewer = TestBackend.signedInUser("lnkv${System.nanoTime() % 100000}")
        AppScreen.launch().use { screen ->
            screen.open("event/$viewer/ev_$organizer").click("Действия").click("Открыть ссылку")
            // The view intent reaches the application's shadow as the next started activity.
            val opened = shadowOf(screen.activity.application).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://example.org/lecture", opened.dataString)
        }
    }

    @Test
    fun theMapTitleNamesTheAreaForTheZoom() {
        val geocoder = android.location.Geocoder(ApplicationProvider.getApplicationContext())
        val address = android.location.Address(java.util.Locale("ru")).apply {
            subLocality = "Арбат"; locality = "Москва"; adminArea = "Московская область"; countryName = "Россия"
        }
        // Every fromLocation call on this geocoder now returns this one address.
        shadowOf(geocoder).setFromLocation(listOf(address))
        val center = LatLng(55.75, 37.59)
        // Zoom 15 picks the sub-locality, 10 the locality and 3 the country; the admin area is not
        // chosen at any of these three zooms.
        assertEquals("Арбат", resolveMapTitle(geocoder, center, 15f))
        assertEquals("Москва", resolveMapTitle(geocoder, center, 10f))
        assertEquals("Россия", resolveMapTitle(geocoder, center, 3f))
        shadowOf(geocoder).setFromLocation(emptyList())
        // With no address the title is null, not an empty label.
        assertEquals(null, resolveMapTitle(geocoder, center, 15f))
    }

    @Test
    fun liveSearchPagesUsersAndHashtagsFromTheBackend() {
        val tag = "t${System.nanoTime()}"
        // All three users share the '<tag>user' prefix, so the one query finds them all.
        val ids = (1..3).map { n -> "uid_${tag}_$n".also { TestBackend.standIn.createUser(it, "${tag}user$n") } }
        // The post's hashtag is '<tag>sunset', which the later query '<tag>sun' is meant to reach.
        runBlocking { BackendPostsApi(endpoints, false).createPost("p_$tag", ids[0], "evening #${tag}sunset", listOf("http://img.example/p.jpg"), "image", "http://img.example/p.jpg", "http://img.example/p.jpg").getOrThrow() }
        val users = mutableStateOf(emptyList<ru.talravia.core.network.PublicUserSummary>())
        val usersLast = mutableStateOf(false)
        val hashtags = mutableStateOf(emptyList<ru.talravia.core.network.HashtagSearchItem>())
        val hashtagsLast = mutableStateOf(false)
        val mode = mutableStateOf(SearchLiveMode.UsersAndChannels)
        val query = mutableStateOf("${tag}user")
        val loading = mutableStateOf(false)
        val usersPage = mutableStateOf(-1)
        val hashtagsPage = mutableStateOf(-1)
        // A fresh collector is built for each emit over the same holders, so each emit sees what
        // the previous one left.
        fun collector() = SearchStubLiveSearchCollector(
            mutableStateOf(true), loading, mutableStateOf(false), mode, mutableStateOf(true), usersLast, hashtagsLast,
            ru.talravia.core.network.BackendChatsApi(endpoints, false), ru.talravia.core.network.BackendUserApi(endpoints, false),
            BackendPostsApi(endpoints, false), mutableStateOf(0), mutableStateOf(emptyList()), mutableStateOf(""), query,
            usersPage, users, hashtagsPage, hashtags,
        )
        // With the query '<tag>user' in users mode, the first emit fills all three users.
        runBlocking { collector().emit(true to 0) }
        assertEquals(3, users.value.size)
        // Another page is asked only while the last one wasn't empty, and never during a load.
        runBlocking { collector().emit(true to 0) }
        assertTrue(usersLast.value)
        mode.value = SearchLiveMode.Hashtags
        query.value = "${tag}sun"
        // With loading true, this hashtag emit must do nothing, which leaves the hashtag list
        // empty.
        loading.value = true
        runBlocking { collector().emit(true to 0) }
        assertTrue(hashtags.value.isEmpty())
        loading.value = false
        // Once loading is false, the same emit fetches the hashtag, named without its '#'.
        runBlocking { collector().emit(true to 0) }
        assertEquals(listOf("${tag}sunset"), hashtags.value.map { it.hashtag })
    }

    @Test
    fun anotherUserJoinsSavesAndSharesAnEvent() {
        val organizer = "uid_org_${System.nanoTime()}"
        TestBackend.standIn.createUser(organizer, "org${organizer.takeLast(5)}")
        val eventId = "ev_$organizer"
        val eventsApi = BackendEventsApi(endpoints, false)
        runBlocking {
            eventsApi.createEvent(
                eventId, organizer, "Пикник", "party", "publicEvent", "http://img.example/e.jpg", "http://img.example/e.jpg",
                listOf("http://img.example/e.jpg"), listOf("http://img.example/e.jpg"),
                "У реки", "2030-05-01T10:00:00Z", "2030-05-01T12:00:00Z", null, 55.75, 37.61, "Парк",
            ).getOrThrow()
        }
        val viewer = TestBackend.signedInUser()
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        val joined = mutableStateOf(false)
        val saved = mutableStateOf(false)
        // detail starts from the server's copy of the event, which has no participants yet.
        val detail = mutableStateOf(runBlocking { eventsApi.getEvent(eventId).getOrThrow() })
        runBlocking {
            joinOrLeaveEvent(eventsApi, eventId, viewer, mutableStateOf(false), joined, context, detail)
            saveOrUnsaveEvent(eventsApi, eventId, viewer, mutableStateOf(false), saved, context)
        }
        assertTrue(joined.value && saved.value)
        // After the join, the detail held by the screen counts one participant.
        assertEquals(1, detail.value!!.participantsCount)
        // Server side, the event id appears in both the viewer's joined set and saved set.
        val states = runBlocking { eventsApi.getEventStates(viewer, listOf(eventId)).getOrThrow() }
        assertTrue(eventId in states.joinedIds && eventId in states.savedIds)
        assertEquals(listOf(viewer), runBlocking { eventsApi.getParticipantIds(eventId).getOrThrow() })
        // Leaving takes the count back down.
        runBlocking { joinOrLeaveEvent(eventsApi, eventId, viewer, mutableStateOf(false), joined, context, detail) }
        // The same call toggles: joined was true, so this call leaves.
        assertFalse(joined.value)
        assertEquals(0, detail.value!!.participantsCount)
        // Share to a chat with the organizer: the message carries the event.
        val chatsApi = ru.talravia.core.network.BackendChatsApi(endpoints, false)
        // The selected keys below hold target.key, so this single target is the one sent to.
        val target = SearchMapShareTarget("private:c1", "org", null, SearchMapShareTargetType.PrivateChat, "c_$eventId", peerUserId = organizer)
        val sheetVisible = mutableStateOf(true)
        runBlocking {
            sendEventShare(context, mutableStateOf(false), mutableStateOf(listOf(target)), mutableStateOf(setOf(target.key)), chatsApi, viewer, eventId, sheetVisible)
        }
        // The sheet is closed once the share is sent.
        assertFalse(sheetVisible.value)
        val chats = runBlocking { chatsApi.getPrivateChats(organizer).getOrThrow() }
        // The organizer's private chats now list exactly one peer, the viewer.
        assertEquals(listOf(viewer), chats.map { it.peerUserId })
    }

    @Test
    fun liveSearchModeFollowsTheQueryAndPagesOnlyItsBottomList() {
        // Leading spaces are ignored and a leading '#' picks hashtags; a blank query gives
        // recommended channels.
        assertEquals(SearchLiveMode.Hashtags, searchLiveModeFor("  #art"))
        assertEquals(SearchLiveMode.UsersAndChannels, searchLiveModeFor("art"))
        assertEquals(SearchLiveMode.RecommendedChannels, searchLiveModeFor("   "))
        // Both the surrounding spaces and every leading '#' are removed: ' ##art ' becomes 'art'.
        assertEquals("art", searchNormalizedQuery(" ##art "))
        val channelsLast = mutableStateOf(true)
        val usersLast = mutableStateOf(false)
        val hashtagsLast = mutableStateOf(true)
        val mode = mutableStateOf(SearchLiveMode.UsersAndChannels)
        // In users mode only usersLast decides. It is false, so more can load even though the
        // channel and hashtag lists have ended.
        assertTrue(searchStubScreenCanLoadMoreLiveSearch(mode, channelsLast, usersLast, hashtagsLast))
        mode.value = SearchLiveMode.RecommendedChannels
        // Recommended channels reads channelsLast, which is true, so nothing more loads.
        assertFalse(searchStubScreenCanLoadMoreLiveSearch(mode, channelsLast, usersLast, hashtagsLast))
    }

    @Test
    fun clustersSplitAsTheMapZoomsIn() {
        // A minimal SearchMapDisplayItem with no subtitle or image; only the id and position
        // matter to the clustering.
        fun item(id: String, lat: Double, lng: Double) = object : SearchMapDisplayItem {
            override val id = id
            override val title = id
            override val subtitle: String? = null
            override val imageUrl: String? = null
            override val position = LatLng(lat, lng)
        }
        // a and b lie about 0.001 degrees apart, while c is several hundred kilometres away.
        val items = listOf(item("a", 55.7510, 37.6170), item("b", 55.7520, 37.6180), item("c", 59.93, 30.33))
        val far = clusterSearchMapItems(items, 5f)
        // At zoom 5, a and b merge into one group and c stays alone, with groups in the order of
        // their first item.
        assertEquals(listOf(listOf("a", "b"), listOf("c")), far.map { group -> group.items.map { it.id } })
        // A cluster's position is the mean of its members: (55.7510 + 55.7520) / 2 = 55.7515.
        assertEquals(55.7515, far.first().position.latitude, 1e-9)
        // At zoom 18 every item stands alone, giving three clusters.
        assertEquals(3, clusterSearchMapItems(items, 18f).size)
    }

    @Test
    fun eventDatesAndLiveStartsReadAsLabels() {
        // Unparseable or null input gives null rather than a label.
        assertEquals(null, "not a date".formatDateLabel())
        assertEquals(null, (null as String?).formatDateLabel())
        // Only the day '1 ' at the start of the label is checked.
        assertTrue("2030-05-01T10:00:00Z".formatDateLabel()!!.startsWith("1 "))
        // A start at 1000 ms with now five minutes later leaves 300000 ms elapsed, which reads as
        // 5 minutes.
        assertEquals("в эфире 5 мин", 1_000L.formatRelativeLiveStart(nowMs = 1_000L + 5 * 60_000L))
    }

    @Config(qualifiers = "w390dp-h844dp")
    @Test
    fun aVideoTileOpensItsReelWhoseCommentsOpen() {
        val tag = "vc${System.nanoTime() % 100000}"
        val author = "uid_${tag}a".also { TestBackend.standIn.createUser(it, "${tag}a") }
        val posts = BackendPostsApi(endpoints, false)
        // The video sits under apiBaseUrl/m with an .mp4 name and empty strings in the two image
        // slots.
        runBlocking { posts.createPost("p_$tag", author, "clip $tag", listOf("${endpoints.apiBaseUrl}/m/p_$tag.mp4"), "video", "", "").getOrThrow() }
        // Liked past the shared stand-in's leader, this post leads the recommendations.
        val likes = runBlocking { posts.getTopPosts(1).getOrThrow() }.first().let { it.likesCount + it.commentsCount + 1 }
        // Each like comes from a freshly created user, from uid_<tag>f0 upward.
        runBlocking { repeat(likes) { n -> posts.likePost("p_$tag", "uid_${tag}f$n".also { TestBackend.standIn.createUser(it, "${tag}f$n") }).getOrThrow() } }
        TestBackend.signedInUser("${tag}me")
        AppScreen.launch().use { screen ->
            screen.waitForText("Поиск").click("Поиск").waitForText("QR-код")
            val tiles = { screen.untitledClickables().filter { it.size.width.toFloat() / it.size.height in 0.74f..0.8f } }
            screen.waitUntil { tiles().isNotEmpty() }
            // The first tile is this post, since it now leads the recommendations.
            tiles().first().config[SemanticsActions.OnClick].action?.invoke()
            // 'Комментарии 0' is the comments button of the reel, whose post has no comments.
            screen.waitForText("clip $tag").click("Комментарии 0")
            screen.waitUntil { screen.navController().currentBackStackEntry?.destination?.route == "post/{viewerUserId}/comments/{postId}" }
            // The comments route carries the tapped post's id.
            assertEquals("p_$tag", screen.navController().currentBackStackEntry?.arguments?.getString("postId"))
        }
    }

    @Test
    fun aReelOpenedFromATilePagesOnPastTheGridsFirstPage() {
        val tag = "vp${System.nanoTime() % 100000}"
        val author = "uid_${tag}a".also { TestBackend.standIn.createUser(it, "${tag}a") }
        val posts = BackendPostsApi(endpoints, false)
        // Each post is liked past the shared stand-in's leader, so the grid's first page (21 posts) holds
        // the first clip and twenty photos, and the second clip stands first on the next page.
        val likes = runBlocking { posts.getTopPosts(1).getOrThrow() }.firstOrNull()?.let { it.likesCount + it.commentsCount + 1 } ?: 1
        // The fans are created once and every seeded post is liked by all of them, so all 22 posts
        // end with equal likes.
        val fans = (0 until likes).map { n -> "uid_${tag}f$n".also { TestBackend.standIn.createUser(it, "${tag}f$n") } }
        fun seed(id: String, text: String, video: Boolean) {
            // Videos get an .mp4 under apiBaseUrl and empty image strings; photos use a storage
            // object URL for all three slots.
            val media = if (video) "${endpoints.apiBaseUrl}/m/$id.mp4" else "${TestBackend.standIn.url}/storage/object/posts/$id.jpg"
            runBlocking {
                posts.createPost(id, author, text, listOf(media), if (video) "video" else "i", if (video) "" else media, if (video) "" else media).getOrThrow()
                fans.forEach { posts.likePost(id, it).getOrThrow() }
            }
            Thread.sleep(3)
        }
        seed("p_${tag}v2", "clip2 $tag", true)
        repeat(20) { seed("p_${tag}i$it", "$tag $it", false) }
        // clip1 is seeded last, and the first tile tapped below opens it.
        seed("p_${tag}v1", "clip1 $tag", true)
        TestBackend.signedInUser("${tag}me")
        // The try/finally deletes all 22 posts, v1, v2 and i0 to i19, even if a UI step fails.
        try {
            AppScreen.launch().use { screen ->
                screen.waitForText("Поиск").click("Поиск").waitForText("QR-код")
                val tiles = { screen.untitledClickables().filter { it.size.width.toFloat() / it.size.height in 0.74f..0.8f } }
                screen.waitUntil { tiles().isNotEmpty() }
                tiles().first().config[SemanticsActions.OnClick].action?.invoke()
                screen.waitForText("clip1 $tag")
                // The reel pager is the first node that offers ScrollToIndex and reports at least
                // 2 rows.
                fun pager() = screen.activityNodes().firstOrNull {
                    SemanticsActions.ScrollToIndex in it.config && (it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount ?: 0) >= 2
                }
                // ScrollToIndex(1) is retried on every poll until clip2 shows, which needs the
                // reel list to have loaded past the grid's first page.
                screen.waitUntil(message = { "no second reel: ${screen.texts()}" }) {
                    pager()?.config?.get(SemanticsActions.ScrollToIndex)?.action?.invoke(1)
                    "clip2 $tag" in screen.texts()
                }
            }
        } finally {
            // The shared stand-in's recommendations are left as they were for the tests after this one.
            runBlocking { listOf("v1", "v2").plus((0 until 20).map { "i$it" }).forEach { posts.deletePost("p_$tag$it", author) } }
        }
    }
}
