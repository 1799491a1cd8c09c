/*
 * Robolectric tests for the notifications list, privacy settings, push handling, cache storage,
 * account screens, appearance and the permission dialog. Some tests call the app's action and save
 * functions directly, passing mutableStateOf holders as the UI state, then read the result back
 * from the backend through BackendUserApi or BackendNotificationsApi. Other tests drive the whole
 * app through AppScreen. They then check the outcome in the backend, in Robolectric shadows such
 * as NotificationManager and started activities, or in AppSessionStore. setUp resets TestBackend
 * before every test. Tests that make the backend refuse a path release it in a finally block, so
 * later tests see it answering again.
 */
package ru.talravia.app

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import kotlinx.coroutines.tasks.await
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
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendNotificationsApi
import ru.talravia.core.network.BackendUserApi

@RunWith(RobolectricTestRunner::class)
class NotificationsSettingsTest {
    /**
     * This is a getter, so it is read on every access and always returns the application context
     * of the Robolectric environment currently running.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The endpoints are rebuilt from TestBackend.standIn.url each time they are read, so they
     * follow whatever backend setUp has just reset instead of one captured earlier.
     */
    private val endpoints get() = BackendEndpoints.fromRaw(TestBackend.standIn.url)

    @Before
    fun setUp() {
        // Every test here starts from this reset, then creates the users and data it needs on top
        // of it.
        TestBackend.reset()
    }

    @Test
    fun notificationsActionLoadsTheListAndMarksItRead() {
        val me = TestBackend.signedInUser()
        // The nanoTime suffix keeps the follower id distinct between tests. takeLast(5) reuses its
        // last five characters to form the username.
        val fan = "uid_fan_${System.nanoTime()}"
        TestBackend.standIn.createUser(fan, "fan${fan.takeLast(5)}")
        val api = BackendNotificationsApi(endpoints, false)
        // The new user following the signed-in user is what should produce the single NewFollower
        // notification asserted below.
        runBlocking { BackendUserApi(endpoints, false).follow(fan, me).getOrThrow() }
        val rows = mutableStateOf<List<ApiNotificationRow>>(emptyList())
        // The count starts at 1, so the later check for 0 shows that the action reset it rather
        // than leaving it alone.
        val unread = mutableStateOf(1)
        val refreshing = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        runBlocking {
            // The action object is built and invoked at once, with the runBlocking scope passed as
            // its coroutine scope. The unnamed states passed in between are fresh holders that the
            // test never reads back.
            NotificationsAction(this, refreshing, mutableStateOf(true), mutableStateOf(false), error, mutableStateOf(0), me, api, rows, unread)()
        }
        // Exactly one row is expected, compared as a kind paired with a sender id: the follow made
        // above.
        assertEquals(listOf(AppNotificationKind.NewFollower to fan), rows.value.map { it.item.kind to it.item.senderId })
        assertEquals(0, unread.value)
        assertFalse(refreshing.value)
        // This checks the server side as well. The counter fetched back from the backend is 0, so
        // the load also marked the notifications read there, not only in the unread state.
        assertEquals(0, runBlocking { api.getCounters(me).getOrThrow().notifications })
        // A failed load leaves the list and tells why.
        runBlocking {
            // The user id here is a single space, and that is the only change from the first call.
            // The same rows, unread and error holders are reused, so the check below can see
            // whether the earlier rows survive the failed load.
            NotificationsAction(this, refreshing, mutableStateOf(false), mutableStateOf(false), error, mutableStateOf(0), " ", api, rows, unread)()
        }
        // The single row from the successful load is still present.
        assertEquals(1, rows.value.size)
        // The !! makes the test throw if the failed load left error null.
        assertTrue(error.value!!.isNotBlank())
    }

    /** A load that failed, then one answered with nothing, shows that there is nothing, not the failure. */
    @Test
    fun anEmptyLoadAfterAFailedOneShowsNoNotifications() {
        val me = TestBackend.signedInUser()
        // The backend refuses this path until release() is called. The finally block below makes
        // sure the refusal is lifted even when the screen part throws.
        TestBackend.standIn.refuse("/notifications/list")
        try {
            AppScreen.launch().use { screen ->
                screen.waitForText("Профиль").open("notifications/$me")
                // The failed first load is recognised by any visible text that contains 503.
                screen.waitUntil { screen.texts().any { "503" in it } }
                // The refusal is lifted before tapping Обновить. No follows were made, so the
                // second load should answer with an empty list, and the screen must replace the
                // failure with Уведомлений пока нет.
                TestBackend.standIn.release()
                screen.click("Обновить").waitForText("Уведомлений пока нет")
            }
        } finally {
            // This runs whether the block above finished or threw before its own release.
            TestBackend.standIn.release()
        }
    }

    @Test
    fun notificationItemOpensCommentsThenProfile() {
        // This list records which callback fired and with what argument, in call order.
        val opened = mutableListOf<String>()
        // Every item is a NewComment from sender s1, and only postId differs between calls.
        fun item(postId: String?) = AppNotificationItem("n1", "s1", AppNotificationKind.NewComment, null, null, postId, null, null)
        // The username is padded with spaces, so the profile callback only matches "ann" if the
        // action trims it.
        val sender = ru.talravia.core.network.PublicUserSummary("s1", " ann ", null, null, null, false, false, false, 0, 0, null)
        // A post id of " p1 " is trimmed to p1, so this call records "comments:p1".
        NotificationsOpenPostAction(item(" p1 "), { opened += "comments:$it" }, sender, { opened += "profile:$it" }, context)()
        // A blank post id cannot open comments, so the action falls back to the sender's profile
        // and records "profile:ann".
        NotificationsOpenPostAction(item("  "), { opened += "comments:$it" }, sender, { opened += "profile:$it" }, context)()
        // With a null sender there is no profile to open, so nothing is recorded.
        NotificationsOpenProfileAction(null, { opened += "profile:$it" }, context)()
        // The three calls yield exactly two entries, in order: the comments from the first call
        // and the profile from the second.
        assertEquals(listOf("comments:p1", "profile:ann"), opened)
    }

    @Test
    fun privacyChoicesReachTheirOwnProfileFields() {
        val me = TestBackend.signedInUser()
        val userApi = BackendUserApi(endpoints, false)
        val saving = mutableStateOf(false)
        // The current call setting starts as Everyone. The save below asks for Nobody, and the
        // stored callPrivacy is then expected to be "nobody".
        val call = mutableStateOf(PrivacyOption.Everyone)
        val message = mutableStateOf(PrivacyOption.Mutuals)
        val readReceipts = mutableStateOf(true)
        runBlocking {
            // Across these four saves, the first argument is the value to fall back to and a later
            // argument is the value to store. The failing save at the end of this test shows the
            // fallback being written back into the state.
            PrivacySaveCoroutine(PrivacyOption.Everyone, call, userApi, me, PrivacyOption.Nobody, context, saving)(this)
            saveMessagePrivacy(PrivacyOption.Everyone, message, userApi, me, PrivacyOption.Mutuals, context, saving)
            // The true passed here is the value that comes back as hideReadReceipts.
            ProfileSettingsPrivacyUpdate(userApi, me, true, false, readReceipts, saving, context)()
            // The value passed as true after the user id is what comes back as isClosed, while the
            // first argument, false, is the fallback.
            saveIsClosed(false, mutableStateOf(true), userApi, me, true, context, saving)
        }
        // Reads back what the four saves stored. The !! fails the test if the backend returns no
        // profile for the user.
        val profile = runBlocking { userApi.getEditableProfile(me, me).getOrThrow()!! }
        assertEquals("nobody", profile.callPrivacy)
        assertEquals("mutuals", profile.messagePrivacy)
        assertTrue(profile.hideReadReceipts)
        assertTrue(profile.isClosed)
        // Wire values are trimmed and matched regardless of case, so " Following " becomes
        // Following.
        assertEquals(PrivacyOption.Following, privacyOptionFromWire(" Following "))
        // Any unrecognised value falls back to Everyone.
        assertEquals(PrivacyOption.Everyone, privacyOptionFromWire("unknown"))
        // A change the backend refuses (no such user) puts the control back.
        val restored = mutableStateOf(PrivacyOption.Nobody)
        // The backend refuses a save for uid_missing. The state was Nobody and the fallback is
        // Following, so Following must be written back into it.
        runBlocking { saveMessagePrivacy(PrivacyOption.Following, restored, userApi, "uid_missing", PrivacyOption.Nobody, context, saving) }
        assertEquals(PrivacyOption.Following, restored.value)
        // The saving flag must be cleared after a failed save as well as after a successful one.
        assertFalse(saving.value)
    }

    @Test
    fun socialPushIsShownAndItsTapOpensNotificationsThenTheBadgePollClearsIt() {
        unstickComposeFrames()
        val me = TestBackend.signedInUser()
        // The grant lets the messaging service post the notification without a permission prompt.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .setData(mapOf("type" to "newFollower", "targetUserID" to me, "senderID" to "uid_fan", "title" to "Fan"))
            .build()
        // The service is built and created through Robolectric, and onMessageReceived is called
        // directly, as the messaging library would on delivery.
        Robolectric.buildService(TalraviaFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        // single() fails unless exactly one notification was posted.
        val shown = manager.allNotifications.single()
        // "android.title" is the standard Notification extras key for the title, which comes from
        // the payload's title field.
        assertEquals("Fan", shown.extras.getString("android.title"))
        AppScreen.launch().use { screen ->
            repeat(40) { screen.idle() }
            // The notification's saved content intent is delivered to the running activity as a
            // new intent, which is what tapping the notification would do.
            screen.controller.newIntent(shadowOf(shown.contentIntent).savedIntent)
            // The route is compared as its pattern, with {userId} as a placeholder; the actual
            // argument is checked on the next line.
            screen.waitUntil { screen.navController().currentBackStackEntry?.destination?.route == "notifications/{userId}" }
            assertEquals(me, screen.navController().currentBackStackEntry!!.arguments!!.getString("userId"))
        }
        // Signed in with a zero badge, the poll clears the delivered notification.
        runBlocking { withTimeoutOrNull(2_000) { refreshNotificationBadge(context, BackendNotificationsApi(endpoints, false), mutableStateOf(me)) } }
        assertTrue(manager.allNotifications.isEmpty())
    }

    @Test
    fun aMessagePushTapOpensThePrivateChatWithItsSender() {
        unstickComposeFrames()
        val me = TestBackend.signedInUser()
        // The id is built with a nanoTime suffix and registered with the backend in the same
        // expression.
        val bob = "uid_pushbob_${System.nanoTime()}".also { TestBackend.standIn.createUser(it, "pb${it.takeLast(5)}") }
        // This chat id is not the sorted-pair form used in the other chat tests. The assertion
        // below shows that the opened route carries exactly this id, even though the push names
        // only the sender.
        runBlocking { BackendChatsApi(endpoints, false).sendPrivateTextMessage("chat_push_$bob", bob, me, "ping from bob").getOrThrow() }
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .setData(mapOf("type" to "message", "targetUserID" to me, "senderID" to bob, "title" to "Bob"))
            .build()
        Robolectric.buildService(TalraviaFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        AppScreen.launch().use { screen ->
            repeat(40) { screen.idle() }
            screen.controller.newIntent(shadowOf(shown.contentIntent).savedIntent)
            // The peer's message text appearing shows that the chat itself loaded, not just the
            // route.
            screen.waitForText("ping from bob")
            // The chatId argument of the route must equal the id that the seeded message was sent
            // in.
            assertEquals("chat_push_$bob", screen.navController().currentBackStackEntry!!.arguments!!.getString("chatId"))
        }
    }

    @Test
    fun socialPushRoutesChatsAndFallsBackToNotifications() {
        fun route(type: String, chatId: String, peer: String) =
            SocialPushPayload(type, "", chatId, peer, "", "", "").navigationRoute(" u1 ")
        // A private message with both a chat id and a peer routes to chat/private/user/chat/peer.
        assertEquals("chat/private/u1/c1/p1", route("privatechatmessage", "c1", "p1"))
        // A blank peer cannot open a private chat, so the route falls back to the user's
        // notifications.
        assertEquals("notifications/u1", route("privatechatmessage", "c1", " "))
        // A group message needs only the chat id and ignores the empty peer.
        assertEquals("chat/group/u1/g1", route("groupchatmessage", "g1", ""))
        // A group message without a chat id also falls back to notifications.
        assertEquals("notifications/u1", route("groupchatmessage", "", ""))
        // An unknown type combined with a blank user id gives no route at all.
        assertEquals(null, SocialPushPayload("x", "", "", "", "", "", "").navigationRoute(" "))
    }

    @Test
    fun storageShowsTheCacheByCategoryAndClearsIt() {
        TestBackend.signedInUser()
        // 2048 bytes is expected to be shown as 2.0 КБ, and the 1024 × 1024 byte video as 1.0 МБ,
        // so sizes are shown in 1024-based units.
        val photo = File(context.cacheDir, "p.jpg").apply { writeBytes(ByteArray(2048)) }
        val video = File(context.cacheDir, "v.mp4").apply { writeBytes(ByteArray(1024 * 1024)) }
        AppScreen.launch().use { screen ->
            screen.open("profile/settings").click("Данные и память").waitForText("1.0 МБ").waitForText("2.0 КБ")
            screen.click("Очистить кэш")
            // Clearing is only checked through the two files disappearing from the cache
            // directory.
            screen.waitUntil { !photo.exists() && !video.exists() }
        }
    }

    @Test
    fun cacheScanSizesEachCategoryAndDropsFilesPastTheirScopeRetention() {
        val root = context.cacheDir
        // The loose files cover one extension each for photos, audio, documents and an
        // unrecognised type.
        File(root, "a.png").writeBytes(ByteArray(10))
        File(root, "b.m4a").writeBytes(ByteArray(20))
        File(root, "c.pdf").writeBytes(ByteArray(30))
        File(root, "d.bin").writeBytes(ByteArray(40))
        val old = File(root, "stories/old.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(50)) }
        // The file is made three days old, which is older than the two-day retention set for
        // Stories below.
        old.setLastModified(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000)
        val kept = File(root, "privateChats/old.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(60)) }
        // This file has the same age but sits in a scope that has no retention entry, so it must
        // survive the scan.
        kept.setLastModified(old.lastModified())
        // Only Stories has a retention limit.
        val retention = mutableStateOf(mapOf(CacheScope.Stories to CacheRetentionOption.TwoDays))
        // Unlimited maximum size keeps any size limit from deleting files, so only retention can
        // remove anything here.
        val stats = CacheStatsLoader(context, retention, mutableStateOf(CacheMaxSizeOption.Unlimited)).load()
        // The scan itself deletes the expired stories file.
        assertFalse(old.exists())
        // Photos total 70, from a.png (10) plus the kept privateChats jpg (60). The deleted
        // stories file (50) is not counted.
        assertEquals(mapOf(CacheCategory.Photos to 70L, CacheCategory.Audio to 20L, CacheCategory.Documents to 30L, CacheCategory.Other to 40L), stats.bytesByCategory)
        // Videos has no entry in the map, and sizeFor reports 0 for it.
        assertEquals(0L, stats.sizeFor(CacheCategory.Videos))
    }

    @Test
    fun accountChangesEmailThenPasswordAfterThePasswordCheck() {
        val me = TestBackend.signedInUser()
        // This creates the email and password account that the settings screens check the current
        // password against.
        runBlocking { FirebaseAuth.getInstance().createUserWithEmailAndPassword("$me@example.com", "secret1").await() }
        AppScreen.launch().use { screen ->
            screen.open("profile/settings").click("Аккаунт").click("Почта")
            // A wrong password keeps the user on the check and shows Неверный пароль.
            screen.type("Текущий пароль", "wrong1").click("Далее").waitForText("Неверный пароль")
            screen.type("Текущий пароль", "secret1").click("Далее")
            // After the right password, the new address is typed in and then shown on the screen.
            screen.type("Новая почта", "new.$me@example.com").click("Готово").waitForText("new.$me@example.com")
            screen.click("Пароль").type("Текущий пароль", "secret1").click("Далее")
            // After the password change, the screen goes back to the account list, which shows
            // Номер телефона.
            screen.type("Новый пароль", "secret22").click("Сменить пароль").waitForText("Номер телефона")
        }
        val profile = runBlocking { BackendUserApi(endpoints, false).getEditableProfile(me, me).getOrThrow()!! }
        // The backend profile holds the new address.
        assertEquals("new.$me@example.com", profile.email)
        // await() throws if this sign-in fails, so the new email and password together must be
        // accepted.
        runBlocking { FirebaseAuth.getInstance().signInWithEmailAndPassword("new.$me@example.com", "secret22").await() }
    }

    @Test
    fun accountLinksAPhoneBySmsCode() {
        val me = TestBackend.signedInUser()
        runBlocking { FirebaseAuth.getInstance().createUserWithEmailAndPassword("$me@example.com", "secret1").await() }
        AppScreen.launch().use { screen ->
            screen.open("profile/settings").click("Аккаунт").click("Номер телефона")
            // The number is typed with spaces and a dash, and is shown normalised to E.164 as
            // +79001234567.
            screen.type("Новый номер", "+7 900 123-45-67").click("Отправить код").waitForText("+79001234567")
        }
        val profile = runBlocking { BackendUserApi(endpoints, false).getEditableProfile(me, me).getOrThrow()!! }
        // The backend stores the normalised number and marks it verified.
        assertEquals("+79001234567" to true, profile.phoneE164 to profile.phoneVerified)
        // The same number is linked on the signed-in Firebase user.
        assertEquals("+79001234567", FirebaseAuth.getInstance().currentUser!!.phoneNumber)
    }

    @Test
    fun deleteAccountConfirmDeletesItAndSignsOut() {
        val me = TestBackend.signedInUser()
        AppScreen.launch().use { screen ->
            screen.open("profile/settings").click("Аккаунт").click("Удалить аккаунт")
            // The confirm button sits in a separate window, hence clickInWindows.
            screen.clickInWindows("Удалить")
            // Deleting the account ends the session, which leaves no resolved current user id.
            screen.waitUntil { AppSessionStore.resolveCurrentUserId(context).isEmpty() }
        }
        assertTrue(AppSessionStore.shouldForceAuth(context))
        // The app restarts MainActivity after signing out.
        assertEquals(MainActivity::class.java.name, shadowOf(context as android.app.Application).nextStartedActivity.component!!.className)
        // getOrNull gives null both when the call fails and when it returns no profile, so either
        // outcome passes.
        assertEquals(null, runBlocking { BackendUserApi(endpoints, false).getEditableProfile(me, me).getOrNull() })
    }

    @Test
    fun savedAccountSheetRemovesOneAndSwitchesToAnother() {
        val other = TestBackend.signedInUser()
        val gone = TestBackend.signedInUser()
        // The last user signed in, me, is the current account when the app launches.
        val me = TestBackend.signedInUser()
        // Only the other two users are saved as device accounts, in this order.
        saveDeviceAccounts(context, listOf(DeviceAccount(other, "name_$other", null), DeviceAccount(gone, "name_$gone", null)))
        AppScreen.launch().use { screen ->
            screen.open("profile/settings").click("Аккаунт").click("name_$gone")
            // The account sheet opens in its own window, hence clickInWindows.
            screen.clickInWindows("Удалить аккаунт")
            screen.waitUntil { loadDeviceAccounts(context).none { it.userId == gone } }
            screen.click("name_$other")
            screen.clickInWindows("Переключить аккаунт")
        }
        // The list ends as other followed by me: gone has been removed, and me, the account that
        // was switched away from, is in the list.
        assertEquals(listOf(other, me), loadDeviceAccounts(context).map { it.userId })
        // The switch makes other the current user.
        assertEquals(other, AppSessionStore.resolveCurrentUserId(context))
        assertEquals(MainActivity::class.java.name, shadowOf(context as android.app.Application).nextStartedActivity.component!!.className)
    }

    @Test
    fun appearanceSwitchesTheLauncherIconAlias() {
        TestBackend.signedInUser()
        AppScreen.launch().use { screen ->
            screen.open("profile/settings").click("Оформление").click("Океан")
        }
        val packageManager = context.packageManager
        // The template builds names such as ru.talravia.app.LauncherOcean, one launcher alias for
        // each icon.
        fun state(name: String) = packageManager.getComponentEnabledSetting(ComponentName(context, "ru.talravia.app.Launcher$name"))
        // Choosing Океан enables the Ocean alias and disables Primary.
        assertEquals(listOf(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.COMPONENT_ENABLED_STATE_DISABLED), listOf(state("Ocean"), state("Primary")))
    }

    @Test
    fun appearanceStoresTheChosenChatGradient() {
        TestBackend.signedInUser()
        AppScreen.launch().use { screen ->
            screen.open("profile/settings").click("Оформление").click("Осень")
        }
        // The chosen gradient is stored in AppSessionStore, where it is read back here.
        assertEquals(ChatAppearanceGradient.Autumn, AppSessionStore.resolveChatAppearance(context).gradient)
    }

    @Test
    fun permissionDeniedDialogNamesTheAccessAndOpensTheAppSettings() {
        // A blank second argument still yields the general message for the contacts access.
        val content = buildTalraviaPermissionDeniedDialog(TalraviaPermissionType.Contacts, "  ")
        assertEquals("Чтобы использовать эту функцию, откройте доступ к контактам в настройках приложения.", content.message)
        openTalraviaAppSettings(context)
        val intent = shadowOf(context as android.app.Application).nextStartedActivity
        // The intent opens the app's details settings, addressed by a package: URI built from this
        // app's package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:${context.packageName}", intent.action to intent.dataString)
    }
}
