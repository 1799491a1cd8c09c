/*
 * Robolectric tests of the app's start-up guards: a forced update, a blocked account, the version
 * comparison rules, dismissing an optional update and restoring the stored user. Every test starts
 * from a reset TestBackend with a signed-in user. Backend state such as versionPolicy or a ban is
 * set before AppScreen.launch so the app sees it at start. Each launch sits inside use, so the
 * screen is closed when the block ends.
 */
package ru.talravia.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.AppVersionPolicy
import ru.talravia.stubs.backend.VersionPolicy

@RunWith(RobolectricTestRunner::class)
class AppGuardTest {
    @Before
    fun setUp() {
        // Reset comes first so each test starts from the same backend, whatever earlier tests
        // changed.
        TestBackend.reset()
        TestBackend.signedInUser()
    }

    @Test
    fun forcedVersionPolicyShowsTheUpdateScreen() {
        TestBackend.standIn.versionPolicy = VersionPolicy(
            "99.0", "99.0", 1, 1, forceUpdate = true, updateUrl = "https://store.example/app",
            title = "Нужно обновить приложение", message = "Эта версия больше не поддерживается",
        )
        AppScreen.launch().use { screen ->
            screen.waitForText("Нужно обновить приложение").waitForText("Обновить")
        }
    }

    @Test
    fun blockedAccountShowsTheBannedScreen() {
        val userId = TestBackend.signedInUser()
        // The ban is set before launch, so the guard meets it on start-up.
        TestBackend.standIn.setBanned(userId)
        AppScreen.launch().use { screen ->
            screen.waitForText("Ваш аккаунт заблокирован")
        }
    }

    @Test
    fun versionsCompareByNumericPartsAndBuildBreaksTies() {
        AppScreen.launch().use { screen ->
            val activity = screen.activity
            fun forced(current: String, build: Int, min: String, minBuild: Int) =
                activity.isForceUpdateRequired(policy(min = min, minBuild = minBuild, force = true), current, build)
            // Parts compare as numbers, not text: 9 < 10, so 1.9 is below 1.10 and the update is
            // forced.
            assertTrue(forced("1.9", 1, "1.10", 0))
            // A higher version wins whatever the builds: 1.10 beats 1.9 even against minimum build
            // 99.
            assertFalse(forced("1.10", 1, "1.9", 99))
            // "1.4" equals "1.4.0", so the build decides: 40 < 41 forces the update.
            assertTrue(forced("1.4", 40, "1.4.0", 41))
            assertFalse(forced("1.5", 1, "1.4", 41))
            // A blank current version never forces an update.
            assertFalse(forced(" ", 1, "9.0", 0))
            // Without the force flag no version forces, even 1.0 against minimum 9.0.
            assertFalse(activity.isForceUpdateRequired(policy(min = "9.0", minBuild = 0, force = false), "1.0", 1))
            // A latest version containing letters still counts as newer than 2.2.
            assertTrue(activity.isOptionalUpdateAvailable(policy(latest = "2.3b.x", latestBuild = 0), "2.2", 7))
        }
    }

    @Test
    fun optionalUpdateDismissalHoldsForThatVersionAndBuildOnly() {
        TestBackend.standIn.versionPolicy = VersionPolicy("0.1", "99.0", 1, 5, title = "Доступна версия 99")
        AppScreen.launch().use { screen ->
            screen.waitForText("Доступна версия 99").click("Позже")
            // Waits for the banner to go before checking the stored dismissal.
            screen.waitUntil { "Доступна версия 99" !in screen.texts() }
            assertTrue(screen.activity.isOptionalUpdateDismissed(policy(latest = "99.0", latestBuild = 5)))
            // The same version with build 6 is not covered by the earlier dismissal.
            assertFalse(screen.activity.isOptionalUpdateDismissed(policy(latest = "99.0", latestBuild = 6)))
        }
    }

    @Test
    fun restorableUserIdIsTheStoredOneTrimmed() {
        val userId = TestBackend.signedInUser()
        AppScreen.launch().use { screen ->
            assertEquals(userId, screen.activity.resolveRestorableUserId())
            AppSessionStore.clearCurrentUser(screen.activity)
            // With the stored user cleared, the result is an empty string rather than null.
            assertEquals("", screen.activity.resolveRestorableUserId())
        }
    }

    /**
     * Defaults are "0" and 0 with blank texts, so each assertion sets only the fields it tests.
     */
    private fun policy(
        min: String = "0",
        minBuild: Int = 0,
        latest: String = "0",
        latestBuild: Int = 0,
        force: Boolean = false,
    ) = AppVersionPolicy(
        minSupportedVersion = min, latestVersion = latest, minSupportedBuild = minBuild,
        latestBuild = latestBuild, forceUpdate = force, updateUrl = null, title = "", message = "",
    )
}
