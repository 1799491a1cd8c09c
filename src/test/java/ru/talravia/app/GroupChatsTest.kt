package ru.talravia.app

import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints

/** Group chats and channels from the app's start. */
@RunWith(RobolectricTestRunner::class)
class GroupChatsTest {
    @Test
    fun memberOpensTheGroupFromTheChatsTabAndTheTextReachesTheServer() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("gina1")
        val bob = "uid_gbob1".also { TestBackend.standIn.createUser(it, "gbob1") }
        runBlocking { chats.createGroupChat("grp_hikers", bob, "Hikers", listOf(me), "group").getOrThrow() }
        AppScreen.launch().use { screen ->
            screen.click("Чаты").click("Hikers").waitForText("@gbob1")
            screen.type("Сообщение", "hello hikers").click("Отправить")
            screen.waitUntil { runBlocking { chats.getGroupMessages("grp_hikers", bob).getOrThrow() }.map { it.text } == listOf("hello hikers") }
        }
    }
}
