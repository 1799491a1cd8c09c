package ru.talravia.app

import android.content.Context
import android.content.Intent

/**
 * Starts [MainActivity] in a new task, dropping the current one, so the whole UI is rebuilt for
 * the session now stored.
 */
internal fun relaunchMainActivity(context: Context) {
    val launchIntent = Intent(context, MainActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
    context.startActivity(launchIntent)
}
