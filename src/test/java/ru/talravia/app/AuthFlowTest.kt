/*
 * Runs MainActivity's sign-up, sign-in and password-reset flows end to end under Robolectric,
 * driving the UI through AppScreen and waiting for the Russian texts the app shows. Accounts are
 * made in FirebaseAuth and paired by seedAccount with a user in TestBackend.standIn, so a test has
 * to seed before it launches the screen. The avatar test serves a JPEG through the PickedPhotos
 * provider and answers the picker's activity result itself. It then pinches the cropper with raw
 * touch events and reads the saved avatar back from the backend to check which quarter of the
 * photo was kept.
 */
package ru.talravia.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi

/**
 * The "ru" qualifier makes Robolectric load the Russian resources, which is why every label and
 * message matched below is in Russian.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru")
class AuthFlowTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Runs before each test, so no test sees TestBackend in the state an earlier one left it.
        TestBackend.reset()
    }

    @Test
    fun aNewUserSignsUpAndLandsOnTheMainScreen() {
        // The nanoTime suffix keeps this username and email apart from other accounts made in the
        // same JVM.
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
        // A photo of four coloured quarters, red at the top left and yellow at the bottom right.
        val photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        // The colour depends on whether x and y fall on the same side of 30. At (10, 10) both are
        // below 30, giving red, and at (40, 40) neither is, giving yellow. A mixed point like (10,
        // 40) gives blue, so blue fills the other two quarters.
        for (x in 0 until 60) for (y in 0 until 60) photo.setPixel(x, y, if (x < 30 == y < 30) (if (x < 30) Color.RED else Color.YELLOW) else Color.BLUE)
        // PickedPhotos.openFile reads this exact cache file back, so the file name has to match.
        File(context.cacheDir, "avatar.jpg").outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Registers the provider under the authority the result Uri below points at, so the app
        // can open that Uri.
        Robolectric.setupContentProvider(PickedPhotos::class.java, "ru.talravia.test.photos")
        AppScreen.launch().use { screen ->
            screen.click("Создать аккаунт").type("Email", "$username@example.com").click("Далее")
                .type("Имя пользователя", username).click("Далее")
                .type("Пароль", "secret1").click("Зарегистрироваться")
                .click("Выбрать фото")
            // The app asked for a photo with startActivityForResult. Nothing runs the picker, so
            // the test takes the recorded request and answers it.
            val picker = shadowOf(screen.activity).nextStartedActivityForResult
            // Returns RESULT_OK with the content Uri, as a gallery would, so the app reads the
            // photo through PickedPhotos.
            shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://ru.talravia.test.photos/avatar.jpg")))
            // Looked up again on each call, so the result reflects the current tree and not a node
            // from an earlier layout.
            fun done() = screen.activityNodes().first { SemanticsActions.OnClick in it.config && "Готово" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
            // Waits until the Done button is no longer Disabled before any gesture or click on it.
            screen.waitUntil { SemanticsProperties.Disabled !in done().config }
            // Fingers spread over the middle of the photo's top left quarter: the square below them zooms in.
            val root = screen.activityNodes().first().boundsInWindow
            // The width of the first node's bounds sets the scale of the pinch point. With side
            // 400, x is 100, a quarter of the way across.
            val side = root.width
            // y is the middle of the space between Done's bottom and the window's bottom, raised
            // by a quarter width. With Done ending at 100, the window at 900 and side 400, y =
            // (100 + 900) / 2 - 100 = 400.
            screen.pinchOut(side / 4, (done().boundsInWindow.bottom + root.bottom) / 2 - side / 4)
            screen.click("Готово").click("Сохранить").waitForText("Лента")
        }
        // The photo is read off the main thread.
        assertNotEquals(Looper.getMainLooper().thread, PickedPhotos.readOn)
        // Sign-up leaves this user signed in, so its uid is the key the app saved the avatar
        // under.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Reads the user record straight from the backend, not through the app, so the test checks
        // what was actually stored.
        val saved = runBlocking { BackendUserApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false).getUserById(uid).getOrThrow()!! }
        assertTrue(saved.avatarUrl.orEmpty().contains("/avatars/$uid/"))
        // Downloads the uploaded image and decodes it to compare colours.
        val avatar = URL(saved.avatarUrl).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val centre = avatar.getPixel(avatar.width / 2, avatar.height / 2)
        // Red above 180 with green below 80 rules out blue, whose red is low, and yellow, whose
        // green is high. The centre must therefore come from the red top-left quarter that the
        // pinch zoomed into.
        assertTrue("centre ${Integer.toHexString(centre)}", Color.red(centre) > 180 && Color.green(centre) < 80)
    }

    /** Spreads two fingers from [x], [y] in the window along a diagonal, to twice their distance. */
    private fun AppScreen.pinchOut(x: Float, y: Float) {
        // A single down time is shared by every event of the gesture, as one touch sequence needs.
        val down = SystemClock.uptimeMillis()
        // Pointer ids 0 and 1. With ACTION_DOWN, only the first is used, because count is 1.
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun send(action: Int, count: Int, spread: Float) {
            // Finger i sits at offset (2i - 1) * spread, which is -spread for finger 0 and +spread
            // for finger 1, on both axes. At spread 20 the fingers are 40 px apart per axis, and
            // at 40 they are 80 apart: twice the distance.
            val at = Array(count) { i -> MotionEvent.PointerCoords().apply { this.x = x + (2 * i - 1) * spread; this.y = y + (2 * i - 1) * spread; pressure = 1f; size = 1f } }
            // Dispatched at the decor view, so the events go through the normal view hierarchy to
            // the Compose root.
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, fingers, at, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
            // Idling after each event lets Compose handle it before the next position arrives.
            idle()
        }
        // Encodes pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, 1, 20f)
        send(MotionEvent.ACTION_POINTER_DOWN or second, 2, 20f)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, 2, 20f + 2f * it) }
        // Lifts the second finger at the widest spread the last move reached, so the gesture ends
        // without a jump.
        send(MotionEvent.ACTION_POINTER_UP or second, 2, 40f)
        // Only finger 0 is left, at x - 40 and y - 40.
        send(MotionEvent.ACTION_UP, 1, 40f)
    }

    /** A gallery's photo, as a picker hands it on; notes the thread that reads it. */
    class PickedPhotos : ContentProvider() {
        /**
         * Nothing to set up; returning true marks the provider as loaded.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Serves the same cached JPEG whatever the Uri, and records the calling thread for the
         * test's off-main-thread check.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            readOn = Thread.currentThread()
            return ParcelFileDescriptor.open(File(context!!.cacheDir, "avatar.jpg"), ParcelFileDescriptor.MODE_READ_ONLY)
        }
        /**
         * Only openFile and getType are needed to hand over a photo. The other operations return
         * empty results.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Written on the thread that opens the file and read by the test thread, so it is
             * volatile.
             */
            @Volatile
            var readOn: Thread? = null
        }
    }

    @Test
    fun aSignedOutUserSignsInAgainByUsername() {
        val username = "returning${System.nanoTime()}"
        // The account exists and is signed out before launch, so the app starts on its sign-in
        // screen.
        seedAccount(username, "$username@example.com", "secret1")
        AppScreen.launch().use { screen ->
            screen.type("Email или имя пользователя", username).type("Пароль", "secret1").click("Войти")
                .waitForText("Лента")
        }
    }

    @Test
    fun aForcedSignInStaysWhenAMessagePushArrives() {
        // Starts with a signed-in user while forced sign-in is on, so the app shows the sign-in
        // screen anyway.
        TestBackend.signedInUser("forcedann1")
        AppSessionStore.setForceAuth(context, true)
        AppScreen.launch().use { screen ->
            screen.waitForText("Войти")
            // Delivers a message-notification intent to the running activity, as a tapped push
            // would.
            screen.controller.newIntent(Intent(context, MainActivity::class.java).putExtra("type", "message").putExtra("senderID", "uid_forcedbob1"))
            // Gives any navigation triggered by the intent about half a second of looper time to
            // happen.
            repeat(20) { screen.idle(); Thread.sleep(25) }
            // The route is still "auth": the push did not get past forced sign-in.
            assertEquals("auth", screen.navController().currentBackStackEntry?.destination?.route)
        }
    }

    @Test
    fun wrongPasswordAndEmptyFieldShowTheAppsMessages() {
        // One known account lets the test tell a wrong password apart from an unknown username.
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
        // Reads the task's result straight away, with no await.
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).result.user!!.uid
        // Signs out so the app launches on the sign-in screen, as a returning user would see it.
        FirebaseAuth.getInstance().signOut()
        // Pairs the Firebase uid with the username, so sign-in by username can find this account.
        TestBackend.standIn.createUser(uid, username, email)
        return uid
    }

}
