/*
 * Checks through Robolectric how iosL10n looks up a key: a known key is translated, a blank key
 * gives an empty string, and an unknown key falls back to itself with its arguments filled in.
 */
package ru.talravia.app

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IosLocalizationCatalogTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun translatesKnownKeysAndFallsBackToTheKeyWithItsArguments() {
        assertEquals("Профиль", iosL10n(context, "Profile"))
        // The spaces around the key are trimmed, and %@ is filled like %s, as the last assertion's
        // returned template shows.
        assertEquals("Hi Ann", iosL10n(context, " Hi %@ ", "Ann"))
        assertEquals("", iosL10n(context, "   "))
        // Specifiers that don't match the arguments give the template back instead of throwing.
        assertEquals("%s and %d", iosL10n(context, "%@ and %d", "x"))
    }
}
