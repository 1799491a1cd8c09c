/*
 * Renders a centred "Нет сообщений" text in the caller's colour, with the theme's bodyMedium
 * style, as an item of a lazy list.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * As an extension on LazyItemScope, it can only be called from inside a lazy list item block.
 */
@Composable
private fun LazyItemScope.NoMessagesPlaceholder(color: Color) {
    // The 18 dp top padding spaces the text away from the content above it.
    Text(
        text = "Нет сообщений",
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.dp),
        color = color,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium
    )
}
