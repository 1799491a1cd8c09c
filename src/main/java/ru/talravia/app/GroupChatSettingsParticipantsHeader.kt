/*
 * Draws fixed header text for the participants section of a group chat's settings list, coloured
 * with the caller's muted colour.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As an extension of LazyItemScope it can be called only inside a lazy list item block, though it
 * uses none of that scope's members.
 */
@Composable
fun LazyItemScope.GroupChatSettingsParticipantsHeader(
    muted: Color
) {
    Text(
        text = "\u0423\u0447\u0430\u0441\u0442\u043D\u0438\u043A\u0438",
        modifier = Modifier.padding(horizontal = 34.dp, vertical = 2.dp),
        color = muted,
        fontSize = 21.sp,
        fontWeight = FontWeight.SemiBold
    )
}
