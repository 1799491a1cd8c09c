/*
 * Builds the Russian text for a permission-denied dialog, shows that text in a two-button alert
 * dialog, and opens the system settings for this app. The dialog only reports taps through its
 * callbacks. Whether openTalraviaAppSettings runs is decided by whatever the caller passes as
 * onOpenSettings.
 */
package ru.talravia.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal fun buildTalraviaPermissionDeniedDialog(
    type: TalraviaPermissionType,
    featureDescription: String
): TalraviaPermissionDialogContent {
    // A blank or whitespace-only description falls back to a default phrase, so the sentence
    // always names a feature.
    val feature = featureDescription
        .trim()
        .ifEmpty { "использовать эту функцию" }
    // No else branch, so a new TalraviaPermissionType value won't compile until it gets a target
    // here.
    val accessTarget = when (type) {
        TalraviaPermissionType.Camera -> "камере"
        TalraviaPermissionType.Microphone -> "микрофону"
        TalraviaPermissionType.CameraAndMicrophone -> "камере и микрофону"
        TalraviaPermissionType.Location -> "геолокации"
        TalraviaPermissionType.Contacts -> "контактам"
    }
    return TalraviaPermissionDialogContent(
        title = "Доступ запрещен",
        message = "Чтобы $feature, откройте доступ к $accessTarget в настройках приложения."
    )
}

internal fun openTalraviaAppSettings(context: Context) {
    // The package URI targets this app's details screen. NEW_TASK lets startActivity work when the
    // context is not an Activity.
    val applicationSettingsIntent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null)
    ).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    val fallbackSettingsIntent = Intent(Settings.ACTION_SETTINGS).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Falls back to the general settings screen if the app details screen can't be opened.
    runCatching {
        context.startActivity(applicationSettingsIntent)
    }.recoverCatching {
        context.startActivity(fallbackSettingsIntent)
    }.onFailure { error ->
        if (error is ActivityNotFoundException) {
            // Failures are ignored.
        }
    }
}

@Composable
internal fun TalraviaPermissionSettingsDialog(
    content: TalraviaPermissionDialogContent,
    onDismiss: () -> Unit,
    onOpenSettings: () -> Unit
) {
    // Back, tapping outside and the cancel button all call onDismiss. The dialog never hides
    // itself, so the caller must stop composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onOpenSettings) {
                Text("Настройки")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Отмена")
            }
        },
        title = { Text(content.title) },
        text = { Text(content.message) }
    )
}
