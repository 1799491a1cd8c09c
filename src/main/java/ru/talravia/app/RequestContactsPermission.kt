package ru.talravia.app

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher

/** Asks for the contacts permission through the screen's launcher; its callback records the answer. */
internal fun requestContactsPermission(launcher: ManagedActivityResultLauncher<String, Boolean>) {
    launcher.launch(Manifest.permission.READ_CONTACTS)
}
