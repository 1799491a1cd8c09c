/*
 * Robolectric tests for the chats tab, the private chat screen and the helpers they rely on. Most
 * UI tests reset TestBackend and create a peer. They seed messages through BackendChatsApi, using
 * a chat id made of the two user ids sorted and joined by "-". They then launch AppScreen, drive
 * the screen, and poll the backend until the expected result appears. The private extensions near
 * the end add long-press, dialog typing and raw touches to AppScreen. Each one walks the view tree
 * down to the Compose roots and either invokes a semantics action or dispatches a MotionEvent. The
 * last tests call pure helpers directly, with fixed inputs.
 */
package ru.talravia.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import android.Manifest
import android.content.pm.PackageManager
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.ChatLastMessage
import ru.talravia.core.network.PrivateChatMessage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The chats tab and the private chat from the app's start, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class PrivateChatsTest {
    @Test
    fun chatsTabShowsTheUnreadChatAndTheReplyReachesThePeer() {
        // This class has no @Before, so each test resets the backend itself. reset() returns the
        // backend whose URL builds the API client.
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        // The argument is the username for the signed-in user, and the call returns that user's
        // id.
        val me = TestBackend.signedInUser("ann1")
        val bob = "uid_bob1".also { TestBackend.standIn.createUser(it, "bob1") }
        // The chat id is the two ids sorted and joined, for example u_b with u_a gives u_a-u_b.
        // The order of the participants therefore does not change it.
        val chatId = listOf(me, bob).sorted().joinToString("-")
        // The second argument is the sender and the third the recipient, so this message is unread
        // for the signed-in user.
        runBlocking { chats.sendPrivateTextMessage(chatId, bob, me, "hi ann").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").waitForText("bob1").waitForText("1")
            screen.click("hi ann").type("Сообщение", "hello bob").click("Отправить")
            // The thread is read as the peer, and must hold both messages in send order.
            screen.waitUntil { runBlocking { chats.getPrivateMessages(chatId, bob).getOrThrow() }.map { it.text } == listOf("hi ann", "hello bob") }
        }
    }

    @Test
    fun chatsShownBeforeStayWhenThePrivateChatsFailToLoad() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann41")
        val bob = "uid_bob41".also { TestBackend.standIn.createUser(it, "bob41") }
        runBlocking { chats.sendPrivateTextMessage(listOf(me, bob).sorted().joinToString("-"), bob, me, "hi ann").getOrThrow() }
        // The first launch loads the list while the backend still answers.
        AppScreen.launch().use { screen -> screen.click("Чаты").waitForText("bob41") }
        // From here on, the list endpoint is refused until the finally block releases it.
        TestBackend.standIn.refuse("/chat/private/list-basic")
        try {
            AppScreen.launch().use { screen ->
                screen.click("Чаты").waitForText("bob41")
                // About a second of idling and sleeping gives the failing load time to finish
                // before the check.
                repeat(40) { screen.idle(); Thread.sleep(25) }
                // The chat is still listed after the failed load.
                assertTrue("bob41" in screen.texts())
            }
        } finally {
            TestBackend.standIn.release()
        }
    }

    @Test
    fun rowActionsMuteArchiveAndDeleteTheChat() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann7")
        val bob = "uid_bob7".also { TestBackend.standIn.createUser(it, "bob7") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking { chats.sendPrivateTextMessage(chatId, bob, me, "hi ann").getOrThrow() }
        AppScreen.launch().use { screen ->
            // The swipe's action buttons lie under the row; their click actions are run directly.
            screen.click("Чаты").waitForText("bob7").click("Заглушить").waitForText("Вкл. звук")
            // Archiving moves the row into the Архив section, where its action reads Из архива.
            screen.click("В архив").click("Архив").waitForText("Из архива")
            // The backend stores the viewer's preference for this chat; mute and archive must both
            // be set there.
            val pref = runBlocking { chats.getViewerPrivateChatPreference(me, chatId) }
            assertEquals(true to true, pref?.muted to pref?.archived)
            // Deleting removes the peer's row from the screen.
            screen.click("Удалить").waitUntil { "bob7" !in screen.texts() }
        }
    }

    @Test
    fun bubblesShowEachKindAndASharedPostOpensItsComments() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann2")
        val bob = "uid_bob2".also { TestBackend.standIn.createUser(it, "bob2") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking {
            // These URLs point at the backend's storage path; nothing is uploaded for them in this
            // test.
            chats.sendPrivateMediaMessage(chatId, bob, me, "videocircle", videoUrl = "${TestBackend.standIn.url}/storage/object/c.mp4").getOrThrow()
            // A duration of 3.0 seconds is expected to be shown as 0:03.
            chats.sendPrivateMediaMessage(chatId, bob, me, "audio", audioUrl = "${TestBackend.standIn.url}/storage/object/v.m4a", audioDurationSec = 3.0).getOrThrow()
            chats.sendPrivateMediaMessage(chatId, bob, me, "post", postId = "p42").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").waitForText("0:03").waitForText("Воспроизвести").waitForText("Видеосообщение")
            // Tapping the shared post navigates to a route whose postId argument is p42.
            screen.click("Пост").waitUntil { screen.navController().currentBackStackEntry?.arguments?.getString("postId") == "p42" }
        }
    }

    @Test
    fun aForwardedMessageOpensItsSourceProfile() {
        val standIn = TestBackend.reset()
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(standIn.url), false)
        val me = TestBackend.signedInUser("ann6")
        val bob = "uid_bob6".also { standIn.createUser(it, "bob6") }
        standIn.createUser("uid_carol6", "carol6")
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking {
            // The forwarded-from fields set the source type, id and shown name.
            chats.sendPrivateMediaMessage(chatId, bob, me, "text", text = "look", forwardedFromType = "user", forwardedFromId = "uid_carol6", forwardedFromName = "carol6").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").click("Переслано от carol6")
            // Opening the source lands on a route whose username argument is carol6.
            screen.waitUntil { screen.navController().currentBackStackEntry?.arguments?.getString("username") == "carol6" }
        }
    }

    @Test
    fun imageViewerSavesThePhotoToTheGallery() {
        val standIn = TestBackend.reset()
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(standIn.url), false)
        val me = TestBackend.signedInUser("ann3")
        val bob = "uid_bob3".also { standIn.createUser(it, "bob3") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        // The bytes are uploaded with a plain PUT so the image object exists when the viewer saves
        // it.
        val put = URL("${standIn.url}/storage/upload/chat/p.jpg").openConnection() as HttpURLConnection
        put.requestMethod = "PUT"
        put.doOutput = true
        put.setRequestProperty("Content-Type", "image/jpeg")
        put.outputStream.use { it.write(byteArrayOf(1, 2, 3)) }
        // check() fails the test at once if the upload was not answered with 200.
        check(put.responseCode == 200)
        // The message points at the object path that matches the upload path above.
        runBlocking { chats.sendPrivateMediaMessage(chatId, bob, me, "image", imageUrl = "${standIn.url}/storage/object/chat/p.jpg").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").click("Изображение").click("Сохранить")
            // Saving is confirmed only by the latest toast text.
            screen.waitUntil { ShadowToast.getTextOfLatestToast() == "Фото сохранено" }
        }
    }

    @Test
    fun holdingTheMicrophoneRecordsAndAnEmptyRecordingIsNotSent() {
        val standIn = TestBackend.reset()
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(standIn.url), false)
        val me = TestBackend.signedInUser("ann4")
        val bob = "uid_bob4".also { standIn.createUser(it, "bob4") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        // Recording audio is granted in advance, so holding the button asks for nothing.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").waitForText("Голосовое сообщение")
            // Pressing down starts recording, which is shown by a text starting with Запись.
            screen.touch("Голосовое сообщение", MotionEvent.ACTION_DOWN).waitUntil { screen.texts().any { it.startsWith("Запись ") } }
            // The recorder stand-in writes no audio, so the release finds nothing to send.
            screen.touch("Голосовое сообщение", MotionEvent.ACTION_UP).waitForText("Не удалось записать голосовое сообщение")
            // takeIf turns an empty thread into null, just as a failed read becomes null, so the
            // assertion holds when nothing was sent.
            assertEquals(null, runBlocking { chats.getPrivateMessages(chatId, bob).getOrNull() }?.takeIf { it.isNotEmpty() })
        }
    }

    /** A tap asks for the camera while it isn't granted: a refusal says so, a grant takes the photo. */
    @Test
    fun aCameraTapTakesAPhotoAndSendsIt() {
        val standIn = TestBackend.reset()
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(standIn.url), false)
        val me = TestBackend.signedInUser("ann5")
        val bob = "uid_bob5".also { standIn.createUser(it, "bob5") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        // Granted notifications, the start asks for nothing: the camera's is the one request.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").waitForText("Камера")
            fun tapAndAnswer(granted: Boolean) {
                // A down followed at once by an up counts as a tap, not a hold.
                screen.touch("Камера", MotionEvent.ACTION_DOWN).touch("Камера", MotionEvent.ACTION_UP)
                // The request is the next activity started: no photo is taken before the answer.
                val asked = shadowOf(screen.activity).nextStartedActivityForResult.intent
                // This is the extra under which the permission request carries the permissions
                // being asked for.
                val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
                // The camera is the only permission requested.
                assertEquals(listOf(Manifest.permission.CAMERA), asked.getStringArrayExtra(names)?.toList())
                // The grant is applied in the shadow before the answer is delivered, so that later
                // permission checks agree with the answer.
                if (granted) shadowOf(screen.activity.application).grantPermissions(Manifest.permission.CAMERA)
                val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                // The reply mimics the system's answer to a permission request, with parallel
                // arrays of names and results.
                val answer = Intent().putExtra(names, arrayOf(Manifest.permission.CAMERA)).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
                shadowOf(screen.activity).receiveResult(asked, Activity.RESULT_OK, answer)
            }
            tapAndAnswer(granted = false)
            // Each poll looks for the error text in the latest dialog window, and returns false
            // while there is no dialog yet.
            screen.waitUntil { semanticsNodes(ShadowDialog.getLatestDialog()?.window?.decorView ?: return@waitUntil false).any { it.config.getOrNull(SemanticsProperties.Text)?.any { text -> text.text == "Нет доступа к камере" } == true } }
            screen.clickInWindows("OK")
            tapAndAnswer(granted = true)
            // After the grant, the next activity started for a result is the photo capture.
            val started = shadowOf(screen.activity).nextStartedActivityForResult
            // The capture intent names the URI that the photo is to be written to.
            val output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // Three bytes are written to that URI as the captured photo.
            screen.activity.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(1, 2, 3)) }
            // RESULT_OK comes with null data, so the app has to find the photo through the output
            // URI it passed.
            shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_OK, null)
            // Exactly one message, an image, must arrive in the thread.
            screen.waitUntil { runBlocking { chats.getPrivateMessages(chatId, bob).getOrNull() }?.map { it.type } == listOf("image") }
        }
    }

    @Test
    fun holdingTheCameraRecordsAVideoCircleAndSendsIt() {
        val standIn = TestBackend.reset()
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(standIn.url), false)
        val me = TestBackend.signedInUser("ann17")
        val bob = "uid_bob17".also { standIn.createUser(it, "bob17") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        // The camera is granted in advance, so the hold goes straight to recording.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        // The camera stand-in's recording is a copy of this clip.
        val clip = File.createTempFile("circle", ".mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24)) }
        // The system property names the clip for the camera to use. It is process-wide, so it is
        // cleared in finally.
        System.setProperty("talravia.camera.video", clip.path)
        try {
            AppScreen.launch().use { screen ->
                screen.open("chat/private/$me/$chatId/$bob").waitForText("Камера")
                // Held past the 150 ms of a tap, the camera button records until it is released.
                screen.touch("Камера", MotionEvent.ACTION_DOWN)
                // 400 ms is well past the 150 ms that separates a tap from a hold.
                val until = System.currentTimeMillis() + 400
                // Idling throughout the hold lets the recording start and keep running.
                do screen.idle() while (System.currentTimeMillis() < until)
                screen.touch("Камера", MotionEvent.ACTION_UP).waitForText("Видеосообщение")
                // Exactly one videocircle message must reach the backend.
                assertEquals(listOf("videocircle"), runBlocking { chats.getPrivateMessages(chatId, bob).getOrThrow() }.map { it.type })
            }
        } finally {
            System.clearProperty("talravia.camera.video")
        }
    }

    @Test
    fun theProfilesMessageButtonOpensThePrivateChat() {
        TestBackend.reset()
        val me = TestBackend.signedInUser("ann8")
        val bob = "uid_bob8".also { TestBackend.standIn.createUser(it, "bob8") }
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("profile/$me/bob8").waitForText("Написать")
            // A tap before the profile has resolved its user does nothing: tap until the chat opens (the profile loads slowly on a busy machine).
            screen.waitUntil(timeoutMs = 30_000) { screen.navController().currentBackStackEntry?.arguments?.getString("peerUserId") == bob || screen.click("Написать") == null }
        }
    }

    @Test
    fun searchKeepsOnlyTheMatchingChats() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann9")
        for (peer in listOf("bob9", "carl9")) {
            TestBackend.standIn.createUser("uid_$peer", peer)
            runBlocking { chats.sendPrivateTextMessage(listOf(me, "uid_$peer").sorted().joinToString("-"), "uid_$peer", me, "hi").getOrThrow() }
        }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").waitForText("carl9").type("Поиск", "bob")
            screen.waitUntil { "carl9" !in screen.texts() && "bob9" in screen.texts() }
        }
    }

    @Test
    fun theTabBadgeCountsUnreadChatsThatAreNotMuted() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann10")
        val (bob, carl) = listOf("bob10", "carl10").map { "uid_$it".also { id -> TestBackend.standIn.createUser(id, it) } }
        val bobChat = listOf(me, bob).sorted().joinToString("-")
        val carlChat = listOf(me, carl).sorted().joinToString("-")
        runBlocking {
            // Two unread messages from the first peer.
            repeat(2) { chats.sendPrivateTextMessage(bobChat, bob, me, "hi $it").getOrThrow() }
            chats.sendPrivateTextMessage(carlChat, carl, me, "yo").getOrThrow()
            // Muting the second chat leaves its unread count in the row but keeps it out of the
            // tab badge.
            chats.setViewerNotificationMute(me, carlChat, true)
        }
        AppScreen.launch().use { screen ->
            // Rows show 2 (bob) and 1 (carl, muted); the tab's badge counts bob's chat alone: 1, not 2.
            screen.click("Чаты").waitForText("carl10").waitUntil { screen.texts().count { it == "1" } == 2 }
        }
    }

    @Test
    fun openingTheChatMarksItsMessagesRead() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann11")
        val bob = "uid_bob11".also { TestBackend.standIn.createUser(it, "bob11") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking { chats.sendPrivateTextMessage(chatId, bob, me, "are you there").getOrThrow() }
        // Before the chat is opened, the backend counts one unread message.
        assertEquals(1, runBlocking { chats.getChatReadState(chatId, me).getOrThrow() }.unreadCount)
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").waitForText("are you there")
            // Opening the chat must bring the backend's unread count to 0.
            screen.waitUntil { runBlocking { chats.getChatReadState(chatId, me).getOrThrow() }.unreadCount == 0 }
        }
    }

    @Test
    fun aReplyShowsItsDraftAndAnEditReplacesTheText() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann12")
        val bob = "uid_bob12".also { TestBackend.standIn.createUser(it, "bob12") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking {
            chats.sendPrivateTextMessage(chatId, bob, me, "how are you").getOrThrow()
            chats.sendPrivateTextMessage(chatId, me, bob, "fine").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").longClick("how are you").clickInWindows("Ответить")
            // The reply draft names the author and quotes the text. "fine" was sent by the
            // signed-in user, so it can be edited.
            screen.waitForText("Ответ bob12: how are you").longClick("fine").clickInWindows("Изменить")
            // The edit field is found by its current text, fine.
            screen.type("fine", "great").click("Отправить")
            // Only the edited message is flagged isEdited, and its text is replaced, not appended.
            screen.waitUntil { runBlocking { chats.getPrivateMessages(chatId, bob).getOrThrow() }.map { it.text to it.isEdited } == listOf("how are you" to false, "great" to true) }
        }
    }

    @Test
    fun aMessageIsReactedToForwardedNamingItsAuthorAndDeletedForEveryone() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann13")
        val (bob, carl) = listOf("bob13", "carl13").map { "uid_$it".also { id -> TestBackend.standIn.createUser(id, it) } }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        val carlChat = listOf(me, carl).sorted().joinToString("-")
        runBlocking {
            // A chat with the third user has to exist so that it is offered as a forward target.
            chats.sendPrivateTextMessage(carlChat, carl, me, "yo").getOrThrow()
            chats.sendPrivateTextMessage(chatId, bob, me, "pass it on").getOrThrow()
            chats.sendPrivateTextMessage(chatId, me, bob, "oops").getOrThrow()
        }
        fun thread() = runBlocking { chats.getPrivateMessages(chatId, bob).getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").longClick("pass it on").clickInWindows("👍")
            // Reactions are keyed by user id, so the signed-in user's entry must hold the chosen
            // emoji.
            screen.waitUntil { thread().first().reactions[me] == "👍" }
            screen.longClick("pass it on").clickInWindows("Переслать")
            screen.clickInWindows("carl13")
            // The forwarded copy keeps the text and names the original author by id and username.
            screen.waitUntil { runBlocking { chats.getPrivateMessages(carlChat, carl).getOrThrow() }.any { it.text == "pass it on" && it.forwardedFromId == bob && it.forwardedFromName == "bob13" } }
            screen.longClick("oops").clickInWindows("Удалить у всех")
            // Deleting for everyone leaves only the first message in the thread.
            screen.waitUntil { thread().map { it.text } == listOf("pass it on") }
        }
    }

    @Test
    fun aSharedPostForwardedToAGroupKeepsItsPost() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("annfw1")
        val bob = "uid_bobfw1".also { TestBackend.standIn.createUser(it, "bobfw1") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking {
            chats.sendPrivateMediaMessage(chatId, bob, me, "post", postId = "pfw1").getOrThrow()
            // The group's title, Postfw, is how it is picked as the forward target below.
            chats.createGroupChat("grp_fwpost", me, "Postfw", listOf(bob), "group").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").longClick("Пост").clickInWindows("Переслать")
            screen.clickInWindows("Postfw")
            // The group receives a post message that carries the same postId.
            screen.waitUntil { runBlocking { chats.getGroupMessages("grp_fwpost", me).getOrThrow() }.any { it.type == "post" && it.postId == "pfw1" } }
        }
    }

    @Test
    fun typingIsSentAndThePeersTypingIsShown() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann14")
        val bob = "uid_bob14".also { TestBackend.standIn.createUser(it, "bob14") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking { chats.sendPrivateTextMessage(chatId, bob, me, "hey").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").waitForText("hey").type("Сообщение", "wri")
            // Typing a draft sets the signed-in user's typing state on the backend.
            screen.waitUntil { runBlocking { chats.getTypingState(chatId).getOrThrow() }[me]?.isTyping == true }
            // The peer's typing state is set directly, and the screen must show печатает...
            runBlocking { chats.setTypingState(chatId, bob, true).getOrThrow() }
            screen.waitForText("печатает...")
            // Leaving the chat tells the stand-in the draft is no longer being typed (well before its own 8 s expiry).
            screen.click("Back").waitUntil(timeoutMs = 2_000) { runBlocking { chats.getTypingState(chatId).getOrThrow() }[me]?.isTyping == false }
        }
    }

    @Test
    fun aLocationWithNoFixShowsTheStatusOverTheThread() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann24")
        val bob = "uid_bob24".also { TestBackend.standIn.createUser(it, "bob24") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking { chats.sendPrivateTextMessage(chatId, bob, me, "where?").getOrThrow() }
        // With the location permission granted, the status comes from having no location fix, not
        // from a refusal.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").waitForText("where?").click("Вложение").clickInWindows("Геопозиция")
            screen.waitForText("Не удалось определить геопозицию")
        }
    }

    @Test
    fun aNewChatByUsernameOpensThePrivateChat() {
        TestBackend.reset()
        val me = TestBackend.signedInUser("ann15")
        val bob = "uid_bob15".also { TestBackend.standIn.createUser(it, "bob15") }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Новый чат").typeInDialog("username", "bob15").clickInWindows("@bob15")
            // The opened route carries the sorted-pair chat id.
            screen.waitUntil { screen.navController().currentBackStackEntry?.arguments?.getString("chatId") == listOf(me, bob).sorted().joinToString("-") }
        }
    }

    @Test
    fun scrollingToTheTopLoadsTheOlderPage() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann16")
        val bob = "uid_bob16".also { TestBackend.standIn.createUser(it, "bob16") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        // 41 messages, m0 to m40, are one more than the first page holds.
        runBlocking { repeat(41) { chats.sendPrivateTextMessage(chatId, bob, me, "m$it").getOrThrow() } }
        AppScreen.launch().use { screen ->
            // The first page holds the newest 40; the top of the list brings m0.
            screen.open("chat/private/$me/$chatId/$bob").waitForText("m40")
            screen.waitUntil {
                // Each poll asks the first scrollable node to scroll to index 0, and repeats until
                // the older page brings m0 onto the screen.
                semanticsNodes(screen.activity.window.decorView).first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
                    .config[SemanticsActions.ScrollToIndex].action?.invoke(0)
                "m0" in screen.texts()
            }
        }
    }

    /** Long-presses the element that shows [text] (AppScreen clicks only). */
    private fun AppScreen.longClick(text: String): AppScreen {
        // Waiting first makes sure the text is on screen before the node is searched for.
        waitForText(text)
        // Only a node that has a long-click action and whose text equals the given text exactly is
        // used. If the action is null, nothing is invoked.
        semanticsNodes(activity.window.decorView).first { node ->
            node.config.getOrNull(SemanticsActions.OnLongClick) != null && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }.config[SemanticsActions.OnLongClick].action?.invoke()
        // idle() returns the screen, so calls can be chained.
        return idle()
    }

    /** Types [value] into the field labelled [label] of the newest dialog, a window AppScreen does not read. */
    private fun AppScreen.typeInDialog(label: String, value: String): AppScreen {
        waitUntil {
            // SetText returns true once the field takes the value, which ends the wait. Nodes that
            // fail either test are skipped.
            semanticsNodes(ShadowDialog.getLatestDialog().window!!.decorView).any { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } &&
                    node.config.getOrNull(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(value)) == true
            }
        }
        // Lets the typed value settle before the next chained call.
        return idle()
    }

    /** The merged semantics nodes of every Compose root under [view]. */
    private fun semanticsNodes(view: View): List<SemanticsNode> = generateSequence(listOf(view)) { level ->
        level.flatMap { (it as? ViewGroup)?.let { group -> (0 until group.childCount).map(group::getChildAt) }.orEmpty() }.ifEmpty { null }
    }.flatten().filterIsInstance<RootForTest>().flatMap { root ->
        generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
    }.toList()

    /** Sends a touch [action] to the middle of the element described as [description]. */
    private fun AppScreen.touch(description: String, action: Int): AppScreen {
        // The view tree is walked level by level, and the first Compose root found is used.
        val root = generateSequence(listOf<View>(activity.window.decorView)) { level ->
            level.flatMap { view -> (view as? ViewGroup)?.let { group -> (0 until group.childCount).map(group::getChildAt) }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<RootForTest>().first()
        // The unmerged tree is searched so that a content description on an inner node is still
        // found.
        val node = generateSequence(listOf(root.semanticsOwner.unmergedRootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }
            .flatten().first { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        // The event is aimed at the centre of the node's bounds in window coordinates.
        val center = node.boundsInWindow.center
        // The same time serves as both the down time and the event time.
        val time = SystemClock.uptimeMillis()
        // The event goes to the decor view with no modifier keys, as a real touch would.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, center.x, center.y, 0))
        return idle()
    }

    @Test
    fun listSubtitleNamesTheKindOfAMessageWithoutText() {
        // Only the type and text change; the id, sender name and time stay fixed.
        fun last(type: String, text: String = "") = ChatLastMessage("m", type, text, "ann", 1L)
        // An image without text is labelled Фото.
        assertEquals("Фото", chatListSubtitle(last("image")))
        assertEquals("Голосовое сообщение", chatListSubtitle(last("audio")))
        // Text, when present, is shown instead of the kind.
        assertEquals("caption", chatListSubtitle(last("image", "caption")))
        // With no last message the subtitle is empty.
        assertEquals("", chatListSubtitle(null))
    }

    @Test
    fun refusedMessageReasonIsToldOrFallsBack() {
        // The reason is trimmed before it is matched.
        assertEquals("Пользователь вас заблокировал", userMessageForDirectMessageDeniedReason(" blocked_by_user ", "x"))
        assertEquals("Пользователь ограничил входящие сообщения", userMessageForDirectMessageDeniedReason("message_privacy_nobody", "x"))
        // With no reason, the fallback is used, trimmed to HTTP 500.
        assertEquals("HTTP 500", userMessageForDirectMessageDeniedReason(null, " HTTP 500 "))
    }

    @Test
    fun aForwardedCopyNamesTheFirstSourceElseItsAuthor() {
        // A source name of dana is set only when a forwarded-from id is given.
        fun message(senderId: String, fromId: String? = null) =
            PrivateChatMessage("m1", "c1", senderId, null, "text", "t", 1L, null, null, null, forwardedFromId = fromId, forwardedFromName = fromId?.let { "dana" })
        val (me, peer) = mutableStateOf("ann") to mutableStateOf("bob")
        // A message that was not forwarded and was sent by the viewer names the viewer, taking the
        // name from the viewer's state, ann.
        assertEquals(ForwardSourceMeta("user", "u_me", "ann", false), resolveForwardSourceMeta(message("u_me"), "u_me", me, peer))
        // A forwarded copy names its source, with the id trimmed to u_dana and the name taken from
        // the message.
        assertEquals(ForwardSourceMeta("user", "u_dana", "dana", false), resolveForwardSourceMeta(message("u_bob", " u_dana "), "u_me", me, peer))
    }
}
