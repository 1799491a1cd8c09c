/*
 * Checks through Robolectric that replies carry their quote, against a backend reset at the start
 * of each test. Each test seeds a chat through BackendChatsApi as the other user, replies from the
 * UI as the signed-in user, then reads the thread back from the server and compares the reply's
 * replyTo with a ParsedReplyPayload built from the seeded message. A second launch, after the
 * session is switched to the other user, checks that the quote shows there exactly once. The
 * private longClick helper reaches the long-press action through the Compose semantics tree
 * because AppScreen offers only clicks.
 */
package ru.talravia.app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints

/** Replies in private chats and groups: sent with their quote, shown to both sides, kept by an edit. */
@RunWith(RobolectricTestRunner::class)
class ChatRepliesTest {
    @Test
    fun aPrivateReplyCarriesItsQuoteToBothSidesAndKeepsItAfterAnEdit() {
        // The API is built on the URL that reset() returns, so each test starts from an emptied
        // backend.
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("rann1")
        val bob = "uid_rbob1".also { TestBackend.standIn.createUser(it, "rbob1") }
        // The private chat id is the two user ids sorted and joined by a dash, so both sides
        // derive the same id.
        val chatId = listOf(me, bob).sorted().joinToString("-")
        runBlocking { chats.sendPrivateTextMessage(chatId, bob, me, "how are you").getOrThrow() }
        // Fetches the thread as bob sees it on every call, so later asserts and waits read the
        // server's current state rather than a snapshot.
        fun thread() = runBlocking { chats.getPrivateMessages(chatId, bob).getOrThrow() }
        // The expected quote holds the id of the only message so far, its author's id and name,
        // and its text.
        val quote = ParsedReplyPayload(thread().single().id, bob, "rbob1", "how are you")
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$me/$chatId/$bob").longClick("how are you").clickInWindows("Ответить")
            // A quote renders as the quoted author's name and text joined by a newline, so waiting
            // for that string confirms the reply went out quoted.
            screen.type("Сообщение", "fine").click("Отправить").waitForText("rbob1\nhow are you")
            assertEquals(quote, thread().last().replyTo)
            screen.longClick("fine").clickInWindows("Изменить")
            screen.type("fine", "great").click("Отправить").waitForText("great")
            // Polls until the server marks the last message edited while its quote is unchanged,
            // and the quote is still on screen.
            screen.waitUntil { thread().last().let { it.isEdited && it.replyTo == quote } && "rbob1\nhow are you" in screen.texts() }
            screen.type("Сообщение", "plain").click("Отправить")
            // A later plain message must carry no replyTo, which shows the reply state is cleared
            // after a send.
            screen.waitUntil { thread().last().let { it.text == "plain" && it.replyTo == null } }
        }
        // Stores bob as the current user, so the next launch opens the chat from the other side.
        AppSessionStore.persistCurrentUserId(ApplicationProvider.getApplicationContext<Context>(), bob)
        AppScreen.launch().use { screen ->
            screen.open("chat/private/$bob/$chatId/$me").waitForText("plain")
            // Exactly one quote shows: the edited reply's, neither duplicated nor attached to the
            // plain message.
            assertEquals(1, screen.texts().count { it == "rbob1\nhow are you" })
        }
    }

    @Test
    fun aGroupReplyCarriesItsQuoteToBothSidesAndKeepsItAfterAnEdit() {
        val chats = BackendChatsApi(BackendEndpoints.fromRaw(TestBackend.reset().url), false)
        val me = TestBackend.signedInUser("rgina1")
        val bob = "uid_rgbob1".also { TestBackend.standIn.createUser(it, "rgbob1") }
        runBlocking {
            // bob creates the group with the signed-in user as its member and then posts the
            // message that will be quoted.
            chats.createGroupChat("grp_quotes", bob, "Quoters", listOf(me), "group").getOrThrow()
            chats.sendGroupTextMessage("grp_quotes", bob, listOf(me, bob), "Quoters", "who is in?").getOrThrow()
        }
        fun thread() = runBlocking { chats.getGroupMessages("grp_quotes", bob).getOrThrow() }
        val quote = ParsedReplyPayload(thread().single().id, bob, "rgbob1", "who is in?")
        AppScreen.launch().use { screen ->
            screen.open("chat/group/$me/grp_quotes").waitForText("@rgbob1").longClick("who is in?").click("Ответить")
            screen.type("Сообщение", "me").click("Отправить").waitForText("rgbob1\nwho is in?")
            assertEquals(quote, thread().last().replyTo)
            screen.type("Сообщение", "plain").click("Отправить")
            screen.waitUntil { thread().last().let { it.text == "plain" && it.replyTo == null } }
        }
        // The group's menu offers no edit; the reply is edited as the server takes it.
        runBlocking { chats.editMessage("grp_quotes", thread()[1].id, me, "me too").getOrThrow() }
        AppSessionStore.persistCurrentUserId(ApplicationProvider.getApplicationContext<Context>(), bob)
        AppScreen.launch().use { screen ->
            screen.open("chat/group/$bob/grp_quotes").waitForText("me too")
            assertEquals(1, screen.texts().count { it == "rgbob1\nwho is in?" })
            // Index 1 is the reply: index 0 is bob's message and index 2 is the plain one. The
            // server-side edit must leave its replyTo intact.
            assertEquals(quote, thread()[1].replyTo)
        }
    }

    /** Long-presses the element that shows [text] (AppScreen clicks only). */
    private fun AppScreen.longClick(text: String): AppScreen {
        waitForText(text)
        // Collects every RootForTest under the decor view depth first, because each Compose root
        // has its own semantics tree.
        fun roots(view: View): List<RootForTest> = if (view is RootForTest) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList()
        // The tree is walked level by level and stops at the first empty level. The first node
        // with a long-click action whose texts include text has that action invoked, and first
        // throws if no node matches.
        roots(activity.window.decorView).flatMap { root ->
            generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
        }.first { node ->
            node.config.getOrNull(SemanticsActions.OnLongClick) != null && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }.config[SemanticsActions.OnLongClick].action?.invoke()
        // Idles after the action so the UI settles before the chain continues.
        return idle()
    }
}
