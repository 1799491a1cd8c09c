/*
 * Renders the create-conversation button text, showing a progress wording while the shared
 * submitting flag is set and the idle wording otherwise.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private class ChatsStubScreenButtonLabel(
    private val isCreateConversationSubmitting: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        // The flag is read during composition, so changing it recomposes this label.
        androidx.compose.material3.Text(
            text = if (isCreateConversationSubmitting.value) "Создание..." else "Создать канал",
            color = Color.White,
            fontSize = 19.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
