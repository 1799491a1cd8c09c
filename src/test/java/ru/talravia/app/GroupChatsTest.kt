/*
 * Runs group chats and channels from MainActivity: each test resets TestBackend, signs in a user,
 * seeds users and chats through BackendChatsApi, drives the screens through AppScreen, then polls
 * the server with waitUntil until the stored chat, message or member list matches what the UI did.
 * Photo, video and camera pickers are answered by faking activity results through Robolectric
 * shadows. The private helpers handle dialogs and long presses by walking Compose semantics trees
 * themselves. openSettings is the shared path into a chat's settings card. Each test uses its own
 * numbered usernames and chat ids.
 */
package ru.talravia.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import java.io.File

/** Group chats and channels from the app's start. */
@RunWith(RobolectricTestRunner::class)
class GroupChatsTest {
    @Test
    fun memberOpensTheGroupFromTheChatsTabAndTheTextReachesTheServer() {
        // reset() returns the backend whose url the client is built from, so the client talks to
        // the one just reset.
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina1")
        val bob = "uid_gbob1".also { TestBackend.standIn.createUser(it, "gbob1") }
        // Bob creates the group and the signed-in user is its member.
        runBlocking { chats.createGroupChat("grp_hikers", bob, "Hikers", listOf(me), "group").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Hikers").waitForText("@gbob1")
            screen.type("Сообщение", "hello hikers").click("Отправить")
            // Messages are read back as bob, another member, and the list must hold exactly the
            // one sent text.
            screen.waitUntil { runBlocking { chats.getGroupMessages("grp_hikers", bob).getOrThrow() }.map { it.text } == listOf("hello hikers") }
        }
    }

    @Test
    fun aGroupCreatedFromTheNewChatSheetOpensWithItsMember() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina2")
        TestBackend.standIn.createUser("uid_gbob2", "gbob2")
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Новый чат")
            // The new-chat choices show in a dialog, which AppScreen's click does not reach.
            clickInDialog("Создать беседу")
            // idle() lets the dialog's click take effect before the search field is typed into.
            screen.idle().type("username", "gbob2").click("@gbob2").click("Далее").type("Название беседы", "Climbers").click("Создать беседу")
            screen.waitForText("Группа · 2 участников")
            val group = runBlocking { chats.getGroupChats(me).getOrThrow() }.single()
            assertEquals("Climbers", group.name)
            assertEquals(setOf(me, "uid_gbob2"), runBlocking { chats.getGroupChatBasic(group.chatId, me).getOrThrow() }.usersIds.toSet())
        }
    }

    @Test
    fun typingInAGroupIsSentAsTheTypingState() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina3")
        TestBackend.standIn.createUser("uid_gbob3", "gbob3")
        runBlocking { chats.createGroupChat("grp_typing", "uid_gbob3", "Typists", listOf(me), "group").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Typists").waitForText("@gbob3").type("Сообщение", "hel")
            // Typing "hel" without sending must set isTyping for the signed-in user in the group's
            // typing state.
            screen.waitUntil { runBlocking { chats.getTypingState("grp_typing").getOrThrow() }[me]?.isTyping == true }
        }
    }

    @Test
    fun aRepliedMessageIsSentAndTheOwnMessageIsDeletedForEveryone() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina4")
        TestBackend.standIn.createUser("uid_gbob4", "gbob4")
        runBlocking {
            chats.createGroupChat("grp_reply", "uid_gbob4", "Repliers", listOf(me), "group").getOrThrow()
            // Bob's message, already in the thread when the app opens.
            chats.sendGroupTextMessage("grp_reply", "uid_gbob4", listOf(me, "uid_gbob4"), "Repliers", "who is in?").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Repliers").waitForText("@gbob4").click("who is in?").click("Ответить").waitForText("↩ gbob4: who is in?")
            screen.type("Сообщение", "me").click("Отправить")
            // The field shows its placeholder again once the sent message is in the thread.
            screen.waitUntil { screen.texts().let { "Сообщение" in it && "me" in it } }
            // "Удалить у всех" ("Delete for everyone") leaves only bob's message on the server.
            screen.click("me").click("Удалить у всех")
            screen.waitUntil { runBlocking { chats.getGroupMessages("grp_reply", "uid_gbob4").getOrThrow() }.map { it.text } == listOf("who is in?") }
        }
    }

    @Test
    fun aGroupMessageIsForwardedToAnotherGroupNamingItsAuthor() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina5")
        TestBackend.standIn.createUser("uid_gbob5", "gbob5")
        runBlocking {
            chats.createGroupChat("grp_from", "uid_gbob5", "Source", listOf(me), "group").getOrThrow()
            // The signed-in user owns the target group, so it is offered as a forwarding target.
            chats.createGroupChat("grp_to", me, "Target", listOf("uid_gbob5"), "group").getOrThrow()
            chats.sendGroupTextMessage("grp_from", "uid_gbob5", listOf(me, "uid_gbob5"), "Source", "pass it on").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Source").waitForText("@gbob5").click("pass it on").click("Переслать").click("Target")
            screen.waitUntil { runBlocking { chats.getGroupMessages("grp_to", me).getOrThrow() }.any { it.text == "pass it on" } }
            val copy = runBlocking { chats.getGroupMessages("grp_to", me).getOrThrow() }.single()
            // The copy names bob as the original author by id and name, not the user who forwarded
            // it.
            assertEquals("uid_gbob5" to "gbob5", copy.forwardedFromId to copy.forwardedFromName)
        }
    }

    @Test
    fun aMemberMutesThenLeavesTheGroup() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina6")
        TestBackend.standIn.createUser("uid_gbob6", "gbob6")
        runBlocking { chats.createGroupChat("grp_leave", "uid_gbob6", "Leavers", listOf(me), "group").getOrThrow() }
        AppScreen.launch().use { screen ->
            openSettings(screen, "Leavers", "Группа · 2 участников")
            // "Без звука" ("Mute") becomes "Включить звук" ("Unmute") once the mute is saved, and
            // the server marks the chat muted.
            screen.click("Без звука").waitForText("Включить звук")
            assertTrue(runBlocking { chats.getGroupChats(me).getOrThrow() }.single().muted)
            // The leave button reads "Покинуть канал" ("Leave channel") in a group too.
            screen.click("Покинуть канал")
            // Once the signed-in user has left, bob alone remains a member.
            screen.waitUntil { runBlocking { chats.getGroupChatBasic("grp_leave", "uid_gbob6").getOrThrow() }.usersIds == listOf("uid_gbob6") }
        }
    }

    /** The admin who leaves is out of the group, which stays with the others, and out of the chats list. */
    @Test
    fun theAdminLeavesTheGroup() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina20")
        TestBackend.standIn.createUser("uid_gbob20", "gbob20")
        // Here the signed-in user creates the group and is its admin.
        runBlocking { chats.createGroupChat("grp_admin_leave", me, "Founders", listOf("uid_gbob20"), "group").getOrThrow() }
        AppScreen.launch().use { screen ->
            openSettings(screen, "Founders", "Группа · 2 участников")
            screen.click("Покинуть канал")
            screen.waitUntil { runBlocking { chats.getGroupChatBasic("grp_admin_leave", "uid_gbob20").getOrThrow() }.usersIds == listOf("uid_gbob20") }
            // The left group also disappears from the screen.
            screen.waitUntil { "Founders" !in screen.texts() }
        }
    }

    @Test
    fun aPhotoPickedFromTheAttachmentSheetIsUploadedAndSent() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina7")
        TestBackend.standIn.createUser("uid_gbob7", "gbob7")
        runBlocking { chats.createGroupChat("grp_media", "uid_gbob7", "Photos", listOf(me), "group").getOrThrow() }
        // A small file in the temp directory, handed back below as the picker's result.
        val file = java.io.File(System.getProperty("java.io.tmpdir"), "group-photo.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, 1, 2, 3)) }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Photos").waitForText("@gbob7").click("Вложение").click("Фото или видео")
            val request = shadowOf(screen.activity).nextStartedActivityForResult
            shadowOf(screen.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // Bob's read of the thread must hold an image message that carries a url.
            screen.waitUntil { runBlocking { chats.getGroupMessages("grp_media", "uid_gbob7").getOrThrow() }.any { it.type == "image" && !it.imageUrl.isNullOrBlank() } }
        }
    }

    @Test
    fun aLongPressOnTheCameraRecordsAVideoThatIsSent() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina10")
        TestBackend.standIn.createUser("uid_gbob10", "gbob10")
        runBlocking { chats.createGroupChat("grp_video", "uid_gbob10", "Movies", listOf(me), "group").getOrThrow() }
        AppScreen.launch().use { screen ->
            shadowOf(screen.activity.application).grantPermissions(Manifest.permission.CAMERA)
            screen.click("Чаты").click("Movies").waitForText("@gbob10").click("Вложение")
            // The long press on "Камера" ("Camera") starts a video capture, not a photo.
            longClick(screen, "Камера")
            val request = shadowOf(screen.activity).nextStartedActivityForResult
            // The capture request carries an output Uri. The test writes bytes to the file named
            // by its last segment in cacheDir/chat_captures, then reports success with an empty
            // Intent, as a camera that saved to that output would.
            val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            File(File(screen.activity.cacheDir, "chat_captures"), output.lastPathSegment!!).writeBytes(byteArrayOf(0, 0, 0, 24, 102, 116))
            shadowOf(screen.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
            // Bob's read of the thread must hold a video message with a url.
            screen.waitUntil { runBlocking { chats.getGroupMessages("grp_video", "uid_gbob10").getOrThrow() }.any { it.type == "video" && !it.videoUrl.isNullOrBlank() } }
        }
    }

    @Test
    fun theAdminInvitesAMemberFromTheGroupSettings() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina8")
        TestBackend.standIn.createUser("uid_gbob8", "gbob8")
        runBlocking { chats.createGroupChat("grp_invite", me, "Club", emptyList(), "group").getOrThrow() }
        AppScreen.launch().use { screen ->
            openSettings(screen, "Club", "Группа · 1 участников")
            // Bob is found by username, picked, then invited, and the member count becomes 2.
            screen.type("Пригласить по username", "gbob8").click("@gbob8").click("Пригласить")
            screen.waitForText("Группа · 2 участников")
            assertTrue("uid_gbob8" in runBlocking { chats.getGroupChatBasic("grp_invite", me).getOrThrow() }.usersIds)
        }
    }

    @Test
    fun theChannelAdminSavesTheDescriptionAndAFreeLinkButNotATakenOne() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina9")
        runBlocking {
            // chn_other takes the link "trailtaken" before the app starts.
            chats.createGroupChat("chn_other", me, "Other", emptyList(), "channel", channelUsername = "trailtaken").getOrThrow()
            chats.createGroupChat("chn_news", me, "News", emptyList(), "channel").getOrThrow()
        }
        val info = { runBlocking { chats.getGroupChatBasic("chn_news", me).getOrThrow() } }
        AppScreen.launch().use { screen ->
            openSettings(screen, "News", "Канал · 1 участников")
            // Turning on "Публичный" ("Public") without a link is refused with the toast "Введите
            // ссылку канала" ("Enter the channel link").
            screen.click("Публичный")
            screen.waitUntil { ShadowToast.getTextOfLatestToast() == "Введите ссылку канала" }
            // The description saves without any link.
            screen.type("Описание", "Trail news").click("Сохранить")
            screen.waitUntil { info().description == "Trail news" }
            // "trailtaken" belongs to chn_other, so it is refused with a toast and channelUsername
            // stays null.
            screen.type("Ссылка канала", "trailtaken").click("Публичный")
            screen.waitUntil { ShadowToast.getTextOfLatestToast() == "Ссылка занята или недопустима" }
            assertEquals(null, info().channelUsername)
            // The field is addressed by the text it now holds. "@TrailNews" is stored as
            // "trailnews": the @ dropped, lowercase.
            screen.type("trailtaken", "@TrailNews").click("Публичный")
            screen.waitUntil { info().channelUsername == "trailnews" }
        }
    }

    @Test
    fun theAdminRemovesAMemberThenHandsOnTheAdminRightsAndLosesTheAdminActions() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina11")
        TestBackend.standIn.createUser("uid_gbob11", "gbob11")
        TestBackend.standIn.createUser("uid_gcarl11", "gcarl11")
        // The signed-in user is admin of three members.
        runBlocking { chats.createGroupChat("grp_admin", me, "Admins", listOf("uid_gbob11", "uid_gcarl11"), "group").getOrThrow() }
        val info = { runBlocking { chats.getGroupChatBasic("grp_admin", me).getOrThrow() } }
        AppScreen.launch().use { screen ->
            openSettings(screen, "Admins", "Группа · 3 участников")
            // Member rows read as username plus "не в сети" ("offline"). "Удалить из группы"
            // ("Remove from group") removes carl.
            screen.click("gcarl11 • не в сети").click("Удалить из группы")
            // The rows take taps again (their manage icon shows) once the group has reloaded.
            screen.waitUntil { info().usersIds == listOf(me, "uid_gbob11") && screen.texts().let { "gcarl11 • не в сети" !in it && "Управление участником" in it } }
            // "Сделать администратором" ("Make admin") hands the admin rights to bob.
            screen.click("gbob11 • не в сети").click("Сделать администратором")
            // Once bob is admin, the admin-only "Изменить фото" ("Change photo") leaves the
            // screen.
            screen.waitUntil { info().adminId == "uid_gbob11" && "Изменить фото" !in screen.texts() }
            // "Управление участником" ("Manage member") icons are gone too, so the former admin
            // cannot manage rows.
            assertTrue("Управление участником" !in screen.texts())
        }
    }

    @Test
    fun theAdminChangesTheGroupPhoto() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina12")
        runBlocking { chats.createGroupChat("grp_avatar", me, "Faces", emptyList(), "group").getOrThrow() }
        val file = File(System.getProperty("java.io.tmpdir"), "group-avatar.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, 4, 5, 6)) }
        AppScreen.launch().use { screen ->
            openSettings(screen, "Faces", "Группа · 1 участников")
            // "Изменить фото" starts a picker. Its request is answered with the temp file, and the
            // group's imageUrl must become non-blank.
            screen.click("Изменить фото")
            val request = shadowOf(screen.activity).nextStartedActivityForResult
            shadowOf(screen.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            screen.waitUntil { !runBlocking { chats.getGroupChatBasic("grp_avatar", me).getOrThrow() }.imageUrl.isNullOrBlank() }
        }
    }

    @Test
    fun aReaderSubscribesToAPublicChannelCopiesItsLinkAndReportsIt() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina13")
        TestBackend.standIn.createUser("uid_gbob13", "gbob13")
        runBlocking { chats.createGroupChat("chn_public", "uid_gbob13", "Peaks", emptyList(), "channel", channelUsername = "peaksdaily").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.open("chat/group/$me/chn_public").click("Подписаться")
            screen.waitUntil { me in runBlocking { chats.getGroupChatBasic("chn_public", me).getOrThrow() }.usersIds }
            // Clicks the title again until "Скопировать ссылку" ("Copy link") shows, since a click
            // during the screen switch can be lost.
            screen.waitUntil {
                if ("Скопировать ссылку" !in screen.texts()) screen.click("Peaks")
                "Скопировать ссылку" in screen.texts()
            }
            screen.click("Скопировать ссылку")
            val clipboard = screen.activity.getSystemService(android.content.ClipboardManager::class.java)
            // The copied text is the channel link with a leading @.
            assertEquals("@peaksdaily", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
            screen.click("Пожаловаться на канал")
            // "Пожаловаться на канал" ("Report channel") must file a channel report by this user
            // against chn_public.
            screen.waitUntil { TestBackend.standIn.reports.any { it.kind == "channel" && it.reporterId == me && it.targetId == "chn_public" } }
        }
    }

    @Test
    fun theChannelAdminTurnsCommentsOff() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina14")
        runBlocking { chats.createGroupChat("chn_comments", me, "Talks", emptyList(), "channel").getOrThrow() }
        AppScreen.launch().use { screen ->
            openSettings(screen, "Talks", "Канал · 1 участников")
            // Tapping "Комментарии" ("Comments") turns comments off on the server.
            screen.click("Комментарии")
            screen.waitUntil { !runBlocking { chats.getGroupChatBasic("chn_comments", me).getOrThrow() }.commentsEnabled }
        }
    }

    /** The start command's window (README), tall enough for the member list under the settings cards. */
    @Test
    @Config(qualifiers = "w390dp-h844dp")
    fun theChannelAdminListsAdminsAndSubscribersAndOpensASubscribersProfile() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina15")
        TestBackend.standIn.createUser("uid_gcarl15", "gcarl15")
        runBlocking { chats.createGroupChat("chn_members", me, "Crowd", listOf("uid_gcarl15"), "channel").getOrThrow() }
        AppScreen.launch().use { screen ->
            openSettings(screen, "Crowd", "Канал · 2 участников")
            // "Администраторы" ("Admins") lists the admin alone, without the subscriber.
            screen.click("Администраторы").waitForText("gina15")
            assertTrue("gcarl15" !in screen.texts())
            // "Подписчики" ("Subscribers") lists carl, and tapping him navigates to a profile
            // route.
            screen.click("Подписчики").waitForText("Подписчик").click("gcarl15")
            screen.waitUntil { screen.navController().currentBackStackEntry?.destination?.route?.startsWith("profile") == true }
        }
    }

    @Test
    fun aGroupRowArchivedThenDeletedStaysSoAfterAReload() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina16")
        TestBackend.standIn.createUser("uid_gbob16", "gbob16")
        runBlocking { chats.createGroupChat("grp_shelf", "uid_gbob16", "Shelf", listOf(me), "group").getOrThrow() }
        // The swipe's action buttons lie under the row; their click actions are run directly.
        AppScreen.launch().use { screen ->
            screen.click("Чаты").waitForText("Shelf").click("В архив").waitUntil { "Shelf" !in screen.texts() }
        }
        // Added after the first session, so the second launch has a row in the main list to wait
        // for.
        runBlocking { chats.createGroupChat("grp_stays", "uid_gbob16", "Stays", listOf(me), "group").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").waitForText("Stays").click("Архив").waitForText("Из архива").click("Удалить").waitUntil { "Shelf" !in screen.texts() }
        }
        // A fresh launch must show neither the deleted group nor the "Архив" ("Archive") entry, so
        // both actions held on the server.
        AppScreen.launch().use { screen ->
            // The list's snapshot of the last start shows first; the loaded list replaces it.
            screen.click("Чаты").waitForText("Stays").waitUntil { "Shelf" !in screen.texts() && "Архив" !in screen.texts() }
        }
    }

    @Test
    fun openingTheGroupMarksItsMessagesRead() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina17")
        TestBackend.standIn.createUser("uid_gbob17", "gbob17")
        runBlocking {
            chats.createGroupChat("grp_read", "uid_gbob17", "Readers", listOf(me), "group").getOrThrow()
            chats.sendGroupTextMessage("grp_read", "uid_gbob17", listOf(me, "uid_gbob17"), "Readers", "news").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Readers").waitForText("news")
            // Only the server's unread count is checked: it must reach 0 once the message has
            // shown.
            screen.waitUntil { runBlocking { chats.getGroupChats(me).getOrThrow() }.single().unreadCount == 0 }
        }
    }

    @Test
    fun aTappedGroupPhotoOpensTheViewerThatSavesIt() {
        val standIn = TestBackend.reset()
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(standIn.url), false)
        val me = TestBackend.signedInUser("gina18")
        TestBackend.standIn.createUser("uid_gbob18", "gbob18")
        // PUTs three bytes to the storage upload path, so the object url in the message below has
        // content to fetch. check fails the test unless the answer is 200.
        val put = java.net.URL("${standIn.url}/storage/upload/chat/g18.jpg").openConnection() as java.net.HttpURLConnection
        put.requestMethod = "PUT"
        put.doOutput = true
        put.outputStream.use { it.write(byteArrayOf(1, 2, 3)) }
        check(put.responseCode == 200)
        runBlocking {
            chats.createGroupChat("grp_photo", "uid_gbob18", "Views", listOf(me), "group").getOrThrow()
            chats.sendGroupMediaMessage("grp_photo", "uid_gbob18", listOf(me, "uid_gbob18"), "Views", "image", imageUrl = "${standIn.url}/storage/object/chat/g18.jpg").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Views").waitForText("@gbob18").click("Изображение")
            // The viewer's "Сохранить" ("Save") is in another window, hence clickInWindows.
            screen.clickInWindows("Сохранить")
            // "Фото сохранено" ("Photo saved").
            screen.waitUntil { ShadowToast.getTextOfLatestToast() == "Фото сохранено" }
        }
    }

    @Test
    fun aTappedGroupVideoOpensTheViewerThatSavesIt() {
        val standIn = TestBackend.reset()
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(standIn.url), false)
        val me = TestBackend.signedInUser("gina19")
        TestBackend.standIn.createUser("uid_gbob19", "gbob19")
        // Same upload as the photo test, here for an mp4 object.
        val put = java.net.URL("${standIn.url}/storage/upload/chat/g19.mp4").openConnection() as java.net.HttpURLConnection
        put.requestMethod = "PUT"
        put.doOutput = true
        put.outputStream.use { it.write(byteArrayOf(0, 0, 0, 24)) }
        check(put.responseCode == 200)
        runBlocking {
            chats.createGroupChat("grp_clip", "uid_gbob19", "Clips", listOf(me), "group").getOrThrow()
            chats.sendGroupMediaMessage("grp_clip", "uid_gbob19", listOf(me, "uid_gbob19"), "Clips", "video", videoUrl = "${standIn.url}/storage/object/chat/g19.mp4").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Clips").waitForText("@gbob19").click("Видео")
            screen.clickInWindows("Сохранить")
            // "Видео сохранено" ("Video saved").
            screen.waitUntil { ShadowToast.getTextOfLatestToast() == "Видео сохранено" }
        }
    }

    /** Opens the chat [title] from the chats tab and, once the list has left, its settings from the title. */
    private fun openSettings(screen: AppScreen, title: String, subtitle: String) {
        // The subtitle belongs to the chat screen, so the chat has opened before the title is
        // clicked.
        screen.click("Чаты").click(title).waitForText(subtitle)
        // A click that lands while the screen is still being replaced is lost: click until the card shows.
        screen.waitUntil {
            // "Без звука" ("Mute") is on the settings card, so its presence shows the card opened.
            if ("Без звука" !in screen.texts()) screen.click(title)
            "Без звука" in screen.texts()
        }
    }

    /** Long-presses [text] on the screen (AppScreen clicks only). */
    private fun longClick(screen: AppScreen, text: String) {
        // Collects every Compose root under a view, depth first, without searching inside a root.
        fun roots(view: View): List<RootForTest> = if (view is RootForTest) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList()
        // Flattens each root's semantics tree level by level: generateSequence yields the root,
        // then every child of the last level, and stops at an empty level because ifEmpty turns it
        // into null. first takes the first node with a long-click action whose text equals [text],
        // and throws if none does.
        val node = roots(screen.activity.window.decorView).flatMap { root -> generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten() }
            .first { node -> node.config.getOrNull(SemanticsActions.OnLongClick) != null && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        node.config[SemanticsActions.OnLongClick].action?.invoke()
        // Runs pending work, so the capture request started by the long press is recorded before
        // the caller reads it.
        screen.idle()
    }

    /** Clicks [text] in the newest dialog, a window of its own that AppScreen does not read. */
    private fun clickInDialog(text: String) {
        // Runs pending main-looper work, so the dialog opened by the last click exists.
        ShadowLooper.idleMainLooper()
        fun roots(view: View): List<RootForTest> = when (view) {
            is RootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        // single() requires exactly one Compose root in the newest dialog's window.
        val root = roots(ShadowDialog.getLatestDialog().window!!.decorView).single()
        // The same level-by-level walk, keeping the first clickable node whose text equals [text]
        // exactly.
        val node = generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }
            .flatten().first { node ->
                node.config.getOrNull(SemanticsActions.OnClick) != null &&
                    node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
            }
        node.config[SemanticsActions.OnClick].action?.invoke()
    }
}
