package ru.talravia.app

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.talravia.core.network.AppNotificationItem
import ru.talravia.core.network.AppNotificationKind
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendNotificationsApi
import ru.talravia.core.network.BackendUserApi

@RunWith(RobolectricTestRunner::class)
class NotificationsSettingsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val endpoints get() = BackendEndpoints.fromRaw(TestBackend.standIn.url)

    @Before
    fun setUp() {
        TestBackend.reset()
    }

    @Test
    fun notificationsActionLoadsTheListAndMarksItRead() {
        val me = TestBackend.signedInUser()
        val fan = "uid_fan_${System.nanoTime()}"
        TestBackend.standIn.createUser(fan, "fan${fan.takeLast(5)}")
        val api = BackendNotificationsApi(endpoints, false)
        runBlocking { BackendUserApi(endpoints, false).follow(fan, me).getOrThrow() }
        val rows = mutableStateOf<List<ApiNotificationRow>>(emptyList())
        val unread = mutableStateOf(1)
        val refreshing = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        runBlocking {
            NotificationsAction(this, refreshing, mutableStateOf(true), mutableStateOf(false), error, mutableStateOf(0), me, api, rows, unread)()
        }
        assertEquals(listOf(AppNotificationKind.NewFollower to fan), rows.value.map { it.item.kind to it.item.senderId })
        assertEquals(0, unread.value)
        assertFalse(refreshing.value)
        assertEquals(0, runBlocking { api.getCounters(me).getOrThrow().notifications })
        // A failed load leaves the list and tells why.
        runBlocking {
            NotificationsAction(this, refreshing, mutableStateOf(false), mutableStateOf(false), error, mutableStateOf(0), " ", api, rows, unread)()
        }
        assertEquals(1, rows.value.size)
        assertTrue(error.value!!.isNotBlank())
    }

    @Test
    fun notificationItemOpensCommentsThenProfile() {
        val opened = mutableListOf<String>()
        fun item(postId: String?) = AppNotificationItem("n1", "s1", AppNotificationKind.NewComment, null, null, postId, null, null)
        val sender = ru.talravia.core.network.PublicUserSummary("s1", " ann ", null, null, null, false, false, false, 0, 0, null)
        NotificationsOpenPostAction(item(" p1 "), { opened += "comments:$it" }, sender, { opened += "profile:$it" }, context)()
        NotificationsOpenPostAction(item("  "), { opened += "comments:$it" }, sender, { opened += "profile:$it" }, context)()
        NotificationsOpenProfileAction(null, { opened += "profile:$it" }, context)()
        assertEquals(listOf("comments:p1", "profile:ann"), opened)
    }

    @Test
    fun privacyChoicesReachTheirOwnProfileFields() {
        val me = TestBackend.signedInUser()
        val userApi = BackendUserApi(endpoints, false)
        val saving = mutableStateOf(false)
        val call = mutableStateOf(PrivacyOption.Everyone)
        val message = mutableStateOf(PrivacyOption.Mutuals)
        val readReceipts = mutableStateOf(true)
        runBlocking {
            PrivacySaveCoroutine(PrivacyOption.Everyone, call, userApi, me, PrivacyOption.Nobody, context, saving)(this)
            saveMessagePrivacy(PrivacyOption.Everyone, message, userApi, me, PrivacyOption.Mutuals, context, saving)
            ProfileSettingsPrivacyUpdate(userApi, me, true, false, readReceipts, saving, context)()
            saveIsClosed(false, mutableStateOf(true), userApi, me, true, context, saving)
        }
        val profile = runBlocking { userApi.getEditableProfile(me, me).getOrThrow()!! }
        assertEquals("nobody", profile.callPrivacy)
        assertEquals("mutuals", profile.messagePrivacy)
        assertTrue(profile.hideReadReceipts)
        assertTrue(profile.isClosed)
        assertEquals(PrivacyOption.Following, privacyOptionFromWire(" Following "))
        assertEquals(PrivacyOption.Everyone, privacyOptionFromWire("unknown"))
        // A change the backend refuses (no such user) puts the control back.
        val restored = mutableStateOf(PrivacyOption.Nobody)
        runBlocking { saveMessagePrivacy(PrivacyOption.Following, restored, userApi, "uid_missing", PrivacyOption.Nobody, context, saving) }
        assertEquals(PrivacyOption.Following, restored.value)
        assertFalse(saving.value)
    }

    @Test
    fun socialPushIsShownAndItsTapOpensNotificationsThenTheBadgePollClearsIt() {
        unstickComposeFrames()
        val me = TestBackend.signedInUser()
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .setData(mapOf("type" to "newFollower", "targetUserID" to me, "senderID" to "uid_fan", "title" to "Fan"))
            .build()
        Robolectric.buildService(TalraviaFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        val shown = manager.allNotifications.single()
        assertEquals("Fan", shown.extras.getString("android.title"))
        AppScreen.launch().use { screen ->
            repeat(40) { screen.idle() }
            screen.controller.newIntent(shadowOf(shown.contentIntent).savedIntent)
            screen.waitUntil { screen.navController().currentBackStackEntry?.destination?.route == "notifications/{userId}" }
            assertEquals(me, screen.navController().currentBackStackEntry!!.arguments!!.getString("userId"))
        }
        // Signed in with a zero badge, the poll clears the delivered notification.
        runBlocking { withTimeoutOrNull(2_000) { refreshNotificationBadge(context, BackendNotificationsApi(endpoints, false), mutableStateOf(me)) } }
        assertTrue(manager.allNotifications.isEmpty())
    }

    @Test
    fun socialPushRoutesChatsAndFallsBackToNotifications() {
        fun route(type: String, chatId: String, peer: String) =
            SocialPushPayload(type, "", chatId, peer, "", "", "").navigationRoute(" u1 ")
        assertEquals("chat/private/u1/c1/p1", route("privatechatmessage", "c1", "p1"))
        assertEquals("notifications/u1", route("privatechatmessage", "c1", " "))
        assertEquals("chat/group/u1/g1", route("groupchatmessage", "g1", ""))
        assertEquals("notifications/u1", route("groupchatmessage", "", ""))
        assertEquals(null, SocialPushPayload("x", "", "", "", "", "", "").navigationRoute(" "))
    }
}
