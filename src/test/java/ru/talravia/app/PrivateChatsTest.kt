package ru.talravia.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.ChatLastMessage
import java.net.HttpURLConnection
import java.net.URL

/** The chats tab and the private chat from the app's start, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class PrivateChatsTest {
    @Test
    fun chatsTabShowsTheUnreadChatAndTheReplyReachesThePeer() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann1")
        val bob = "uid_bob1".also { TestBackend.standIn.createUser(it, "bob1") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking { chats.sendPrivateTextMessage(chatId, bob, me, "hi ann").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").waitForText("bob1").waitForText("1")
            screen.click("hi ann").type("Сообщение", "hello bob").click("Отправить")
            screen.waitUntil { runBlocking { chats.getPrivateMessages(chatId, bob).getOrThrow() }.map { it.text } == listOf("hi ann", "hello bob") }
        }
    }

    @Test
    fun bubblesShowEachKindAndASharedPostOpensItsComments() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("ann2")
        val bob = "uid_bob2".also { TestBackend.standIn.createUser(it, "bob2") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking {
            chats.sendPrivateMediaMessage(chatId, bob, me, "audio", audioUrl = "${TestBackend.standIn.url}/storage/object/v.m4a", audioDurationSec = 3.0).getOrThrow()
            chats.sendPrivateMediaMessage(chatId, bob, me, "post", postId = "p42").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").waitForText("0:03").waitForText("Воспроизвести")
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
            chats.sendPrivateMediaMessage(chatId, bob, me, "text", text = "look", forwardedFromType = "user", forwardedFromId = "uid_carol6", forwardedFromName = "carol6").getOrThrow()
        }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").click("Переслано от carol6")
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
        val put = URL("${standIn.url}/storage/upload/chat/p.jpg").openConnection() as HttpURLConnection
        put.requestMethod = "PUT"
        put.doOutput = true
        put.setRequestProperty("Content-Type", "image/jpeg")
        put.outputStream.use { it.write(byteArrayOf(1, 2, 3)) }
        check(put.responseCode == 200)
        runBlocking { chats.sendPrivateMediaMessage(chatId, bob, me, "image", imageUrl = "${standIn.url}/storage/object/chat/p.jpg").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").click("Изображение").click("Сохранить")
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
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").waitForText("Голосовое сообщение")
            screen.touch("Голосовое сообщение", MotionEvent.ACTION_DOWN).waitUntil { screen.texts().any { it.startsWith("Запись ") } }
            // The recorder stand-in writes no audio, so the release finds nothing to send.
            screen.touch("Голосовое сообщение", MotionEvent.ACTION_UP).waitForText("Не удалось записать голосовое сообщение")
            assertEquals(null, runBlocking { chats.getPrivateMessages(chatId, bob).getOrNull() }?.takeIf { it.isNotEmpty() })
        }
    }

    @Test
    fun aCameraTapTakesAPhotoAndSendsIt() {
        val standIn = TestBackend.reset()
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(standIn.url), false)
        val me = TestBackend.signedInUser("ann5")
        val bob = "uid_bob5".also { standIn.createUser(it, "bob5") }
        val chatId = listOf(me, bob).sorted().joinToString("-")
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").waitForText("Камера")
            screen.touch("Камера", MotionEvent.ACTION_DOWN).touch("Камера", MotionEvent.ACTION_UP)
            val started = shadowOf(screen.activity).nextStartedActivityForResult
            val output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            screen.activity.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(1, 2, 3)) }
            shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_OK, null)
            screen.waitUntil { runBlocking { chats.getPrivateMessages(chatId, bob).getOrNull() }?.map { it.type } == listOf("image") }
        }
    }

    /** Sends a touch [action] to the middle of the element described as [description]. */
    private fun AppScreen.touch(description: String, action: Int): AppScreen {
        val root = generateSequence(listOf<View>(activity.window.decorView)) { level ->
            level.flatMap { view -> (view as? ViewGroup)?.let { group -> (0 until group.childCount).map(group::getChildAt) }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<RootForTest>().first()
        val node = generateSequence(listOf(root.semanticsOwner.unmergedRootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }
            .flatten().first { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        val center = node.boundsInWindow.center
        val time = SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, center.x, center.y, 0))
        return idle()
    }

    @Test
    fun listSubtitleNamesTheKindOfAMessageWithoutText() {
        fun last(type: String, text: String = "") = ChatLastMessage("m", type, text, "ann", 1L)
        assertEquals("Фото", chatListSubtitle(last("image")))
        assertEquals("Голосовое сообщение", chatListSubtitle(last("audio")))
        assertEquals("caption", chatListSubtitle(last("image", "caption")))
        assertEquals("", chatListSubtitle(null))
    }

    @Test
    fun refusedMessageReasonIsToldOrFallsBack() {
        assertEquals("Пользователь вас заблокировал", userMessageForDirectMessageDeniedReason(" blocked_by_user ", "x"))
        assertEquals("Пользователь ограничил входящие сообщения", userMessageForDirectMessageDeniedReason("message_privacy_nobody", "x"))
        assertEquals("HTTP 500", userMessageForDirectMessageDeniedReason(null, " HTTP 500 "))
    }
}
