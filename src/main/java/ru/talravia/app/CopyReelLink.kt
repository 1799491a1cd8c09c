package ru.talravia.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState

/** Public link of a reel on the site at [publicWebBaseUrl]. */
internal fun reelPublicLink(publicWebBaseUrl: String, reelId: String): String =
    "${publicWebBaseUrl.trim().trimEnd('/')}/reel/${reelId.trim()}"

/** Puts the reel's public link on the clipboard and says so through [actionState]. */
internal fun copyReelLink(
    publicWebBaseUrl: String,
    context: Context,
    actionState: MutableState<String>,
    reelId: String,
) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    if (clipboard == null) {
        showToast(context, "Не удалось скопировать ссылку")
        return
    }
    clipboard.setPrimaryClip(ClipData.newPlainText("reel", reelPublicLink(publicWebBaseUrl, reelId)))
    actionState.value = "Ссылка скопирована"
}
