package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Button contents of the stub screens, built once so each call site gets the same instance. */
internal object ComposableSingletonsStubScreensKt {
    /** Label of the highlight rename confirm button ([HighlightRenameConfirmButton]). */
    val highlightRenameSaveLabel: @Composable RowScope.() -> Unit = { Text("Сохранить") }
}
