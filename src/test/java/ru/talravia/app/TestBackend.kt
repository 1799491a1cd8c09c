package ru.talravia.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import ru.talravia.stubs.backend.BackendStandIn

/**
 * Shared setup for tests that run the app: one [BackendStandIn] per test class loader, started on a
 * free port with `talravia.backend.endpoints` pointing at it before anything reads BuildConfig
 * (which reads the property once). Call [reset] first in each test.
 */
object TestBackend {
    val standIn: BackendStandIn by lazy {
        BackendStandIn.start().also { System.setProperty("talravia.backend.endpoints", it.url) }
    }

    private var seq = 0

    /** Starts the stand-in if needed, clears its version policy and signs the in-process Firebase out. */
    fun reset(): BackendStandIn {
        standIn.versionPolicy = null
        FirebaseAuth.getInstance().signOut()
        return standIn
    }

    /**
     * Seeds a user in the stand-in and stores it as the app's session user, as a returning user
     * starts: MainActivity then opens `main/{id}?tab=feed`. Returns the user id.
     */
    fun signedInUser(username: String = "user${++seq}", userId: String = "uid_$username"): String {
        standIn.createUser(userId, username, "$username@example.com", username)
        AppSessionStore.persistCurrentUserId(ApplicationProvider.getApplicationContext<Context>(), userId)
        return userId
    }
}
