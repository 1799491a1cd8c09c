/*
 * Drives the app's new-chat sheet through AppScreen, then reads what the server behind
 * TestBackend.standIn stored, using a BackendChatsApi client, so each test checks both the screen
 * it ends on and the saved chat. Every test resets the backend and signs in a fresh user before
 * launching. The private start helper opens the sheet and picks the group or channel entry that
 * the later steps continue from. Each test waits for a screen text or toast before it queries the
 * server with runBlocking, so the stored state is read only after the UI has reported its outcome.
 */
package ru.talravia.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints

/** Groups and channels created from the chats tab's new-chat sheet. */
@RunWith(RobolectricTestRunner::class)
class CreateConversationTest {
    /**
     * Built lazily, so TestBackend.standIn.url is read when a test first uses the client, after
     * that test's reset, and not when the class is instantiated.
     */
    private val chats by lazy { BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false) }

    @Test
    fun aGroupIsCreatedWithItsMemberAndAvatarAndOpens() {
        TestBackend.reset()
        val me = TestBackend.signedInUser("ccgina1")
        TestBackend.standIn.createUser("uid_ccbob1", "ccbob1")
        // The picker is never really shown. This file's Uri is handed back below as the picker's
        // result, so it is the photo the app receives for the group.
        val file = File(System.getProperty("java.io.tmpdir"), "new-group.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, 7, 8, 9)) }
        AppScreen.launch().use { screen ->
            start(screen, "Создать беседу").type("username", "ccbob1").click("@ccbob1").click("Далее").click("Выбрать фото")
            // Choosing a photo starts an activity for result, and the shadow records that request.
            // receiveResult answers that same request with RESULT_OK and the file's Uri.
            val request = shadowOf(screen.activity).nextStartedActivityForResult
            shadowOf(screen.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // "Фото выбрано" ("Photo chosen") confirms the result arrived. The subtitle counts the
            // signed-in user plus the one chosen member, giving "Group · 2 members".
            screen.waitForText("Фото выбрано").type("Название беседы", "Painters").click("Создать беседу").waitForText("Группа · 2 участников")
            // single() also fails the test unless exactly one group chat exists for the signed-in
            // user.
            val group = runBlocking { chats.getGroupChats(me).getOrThrow() }.single()
            val basic = runBlocking { chats.getGroupChatBasic(group.chatId, me).getOrThrow() }
            assertEquals(listOf("Painters", "group"), listOf(group.name, group.chatType))
            assertEquals(setOf(me, "uid_ccbob1"), basic.usersIds.toSet())
            assertTrue(!basic.imageUrl.isNullOrBlank())
        }
    }

    @Test
    fun aPrivateChannelIsCreatedWithItsSubscriberAndOpens() {
        TestBackend.reset()
        val me = TestBackend.signedInUser("ccgina2")
        TestBackend.standIn.createUser("uid_ccbob2", "ccbob2")
        AppScreen.launch().use { screen ->
            start(screen, "Создать канал").click("Далее").type("username", "ccbob2").click("@ccbob2").click("Далее")
            screen.type("Название канала", "Quiet").click("Далее").click("Частный канал").click("Создать канал").waitForText("Канал · 2 участников")
            val channel = runBlocking { chats.getGroupChats(me).getOrThrow() }.single()
            // A private channel keeps no channelUsername, so the expected triple ends in null.
            assertEquals(listOf("Quiet", "channel", null), listOf(channel.name, channel.chatType, channel.channelUsername))
            assertEquals(setOf(me, "uid_ccbob2"), channel.userIds.toSet())
        }
    }

    @Test
    fun aPublicChannelRefusesATakenLinkThenTakesAFreeOne() {
        TestBackend.reset()
        val me = TestBackend.signedInUser("ccgina3")
        TestBackend.standIn.createUser("uid_ccbob3", "ccbob3")
        // Another user's channel already holds the link "cctaken3", so the form must refuse that
        // value.
        runBlocking { chats.createGroupChat("chn_cctaken", "uid_ccbob3", "Taken", emptyList(), "channel", channelUsername = "cctaken3").getOrThrow() }
        AppScreen.launch().use { screen ->
            start(screen, "Создать канал").click("Далее").click("Далее").type("Название канала", "Loud").click("Далее")
            // The link is checked while it is typed, so the refusal text shows before any create
            // attempt.
            screen.click("Публичный канал").click("Далее").type("Ссылка канала", "cctaken3").waitForText("Ссылка занята или недопустима")
            screen.click("Создать канал")
            // Creating with the refused link shows the same text as a toast, and the next
            // assertion checks that no chat was stored.
            screen.waitUntil { ShadowToast.getTextOfLatestToast() == "Ссылка занята или недопустима" }
            assertTrue(runBlocking { chats.getGroupChats(me).getOrThrow() }.isEmpty())
            // The field is now addressed by the text it holds. "@CCFree3" is saved as "ccfree3",
            // so the @ is dropped and the case lowered. With no subscribers chosen, the count is
            // 1, the creator alone.
            screen.type("cctaken3", "@CCFree3").waitForText("Ссылка свободна").click("Создать канал").waitForText("Канал · 1 участников")
            val channel = runBlocking { chats.getGroupChats(me).getOrThrow() }.single()
            assertEquals(listOf("Loud", "channel", "ccfree3"), listOf(channel.name, channel.chatType, channel.channelUsername))
        }
    }

    @Test
    fun aGroupWithoutANameIsRefused() {
        TestBackend.reset()
        val me = TestBackend.signedInUser("ccgina4")
        AppScreen.launch().use { screen ->
            start(screen, "Создать беседу").click("Далее").click("Создать беседу")
            screen.waitUntil { ShadowToast.getTextOfLatestToast() == "Введите название беседы" }
            assertTrue(runBlocking { chats.getGroupChats(me).getOrThrow() }.isEmpty())
        }
    }

    /** Opens the new-chat sheet of the chats tab and picks [choice] in it. */
    private fun start(screen: AppScreen, choice: String): AppScreen {
        // Opens "Чаты" ("Chats") and then "Новый чат" ("New chat").
        screen.click("Чаты").click("Новый чат")
        // The choices are clicked with clickInWindows rather than click, because the sheet is not
        // in the activity's main window.
        screen.clickInWindows(choice)
        return screen.idle()
    }
}
