package ru.talravia.app

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.talravia.core.network.ChatLastMessage

/** The rules the chats list and the private chat rest on. */
class PrivateChatsTest {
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
