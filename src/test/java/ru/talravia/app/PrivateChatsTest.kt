package ru.talravia.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.ChatLastMessage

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
