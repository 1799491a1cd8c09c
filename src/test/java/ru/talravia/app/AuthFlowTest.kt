package ru.talravia.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru")
class AuthFlowTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TestBackend.reset()
    }

    @Test
    fun aNewUserSignsUpAndLandsOnTheMainScreen() {
        val username = "newcomer${System.nanoTime()}"
        AppScreen.launch().use { screen ->
            screen.click("Создать аккаунт").type("Email", "$username@example.com").click("Далее")
                .type("Имя пользователя", username).click("Далее")
                .type("Пароль", "secret1").click("Зарегистрироваться")
                .click("Пропустить")
                .waitForText("Лента")
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aNewUserPicksCropsAndSavesAnAvatarWhenSigningUp() {
        val username = "pictured${System.nanoTime()}"
        val photo = File(context.cacheDir, "avatar.jpg")
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        AppScreen.launch().use { screen ->
            screen.click("Создать аккаунт").type("Email", "$username@example.com").click("Далее")
                .type("Имя пользователя", username).click("Далее")
                .type("Пароль", "secret1").click("Зарегистрироваться")
                .click("Выбрать фото")
            val picker = shadowOf(screen.activity).nextStartedActivityForResult
            shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            screen.click("Готово").click("Сохранить").waitForText("Лента")
        }
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val saved = runBlocking { BackendUserApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false).getUserById(uid).getOrThrow()!! }
        assertTrue(saved.avatarUrl.orEmpty().contains("/avatars/$uid/"))
    }

    @Test
    fun aSignedOutUserSignsInAgainByUsername() {
        val username = "returning${System.nanoTime()}"
        seedAccount(username, "$username@example.com", "secret1")
        AppScreen.launch().use { screen ->
            screen.type("Email или имя пользователя", username).type("Пароль", "secret1").click("Войти")
                .waitForText("Лента")
        }
    }

    @Test
    fun aForcedSignInStaysWhenAMessagePushArrives() {
        TestBackend.signedInUser("forcedann1")
        AppSessionStore.setForceAuth(context, true)
        AppScreen.launch().use { screen ->
            screen.waitForText("Войти")
            screen.controller.newIntent(Intent(context, MainActivity::class.java).putExtra("type", "message").putExtra("senderID", "uid_forcedbob1"))
            repeat(20) { screen.idle(); Thread.sleep(25) }
            assertEquals("auth", screen.navController().currentBackStackEntry?.destination?.route)
        }
    }

    @Test
    fun wrongPasswordAndEmptyFieldShowTheAppsMessages() {
        seedAccount("careful", "careful@example.com", "secret1")
        AppScreen.launch().use { screen ->
            screen.type("Email или имя пользователя", "careful").click("Войти")
                .waitForText("Заполните все поля")
                .type("Пароль", "wrong-password").click("Войти")
                .waitForText("Неверный логин или пароль")
                .type("Email или имя пользователя", "nobody").click("Войти")
                .waitForText("Аккаунт не найден")
        }
    }

    @Test
    fun passwordResetGoesToTheAccountEmailMasked() {
        seedAccount("forgetful", "forgetful@example.com", "secret1")
        AppScreen.launch().use { screen ->
            screen.click("Забыли пароль?")
                .type("Email или имя пользователя", "forgetful").click("Сбросить пароль")
                .waitForText("Следуйте инструкции, отправленной на f***@example.com, чтобы изменить пароль")
                .waitForText("forgetful@example.com")
        }
    }

    private fun seedAccount(username: String, email: String, password: String): String {
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).result.user!!.uid
        FirebaseAuth.getInstance().signOut()
        TestBackend.standIn.createUser(uid, username, email)
        return uid
    }

}
