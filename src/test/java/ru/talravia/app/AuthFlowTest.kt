package ru.talravia.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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
    fun aSignedOutUserSignsInAgainByUsername() {
        val username = "returning${System.nanoTime()}"
        seedAccount(username, "$username@example.com", "secret1")
        AppScreen.launch().use { screen ->
            screen.type("Email или имя пользователя", username).type("Пароль", "secret1").click("Войти")
                .waitForText("Лента")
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
