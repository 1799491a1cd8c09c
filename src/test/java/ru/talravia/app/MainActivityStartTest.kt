/*
 * Launches the app for a user who is already signed in on a freshly reset TestBackend, and waits
 * until the main tabs show Профиль.
 */
package ru.talravia.app

import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Before
    fun setUp() {
        TestBackend.reset()
    }

    @Test
    fun returningUserLandsOnTheMainTabs() {
        TestBackend.signedInUser()
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль")
        }
    }
}
