package ru.talravia.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** Decoration of the comment field: shows a placeholder while [text] is blank, then the field itself. */
internal class LiveCommentsPanelContent(private val text: String) {

    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        // isBlank, not isEmpty, so input of only whitespace still shows the placeholder.
        if (text.isBlank()) {
            Text(
                "\u041a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u0439...",
                color = Color.White.copy(alpha = 0.58f),
                fontSize = 14.sp,
            )
        }
        // Always drawn, so the placeholder never replaces the field.
        inner()
    }
}
