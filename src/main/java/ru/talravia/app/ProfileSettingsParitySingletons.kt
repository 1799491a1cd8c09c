package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/** The fixed button labels of the settings dialogs, shared so they are not rebuilt on each pass. */
internal object ProfileSettingsParitySingletons {
    /** The delete-account dialog's confirm label. */
    val deleteAccountConfirmLabel: @Composable RowScope.() -> Unit = { Text("Удалить") }

    /** The delete-account dialog's cancel label. */
    val deleteAccountCancelLabel: @Composable RowScope.() -> Unit = { Text("Отмена") }

    /** The remove-phone dialog's cancel label. */
    val removePhoneCancelLabel: @Composable RowScope.() -> Unit = { Text("Отмена") }
}

/** Shows a [TextButton] with [content] in [composer], for buttons written with an explicit Composer. */
internal fun textButtonIn(composer: Composer, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    val button: @Composable () -> Unit = { TextButton(onClick = onClick, content = content) }
    @Suppress("UNCHECKED_CAST")
    (button as Function2<Composer, Int, Unit>).invoke(composer, 0)
}
