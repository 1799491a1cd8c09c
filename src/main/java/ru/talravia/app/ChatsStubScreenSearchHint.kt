/*
 * Picks the search placeholder from the archive flag; because it reads isArchiveMode.value during
 * composition, the hint switches whenever that flag changes.
 */
package ru.talravia.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
private fun ChatsStubScreenSearchHint(muted: Color, isArchiveMode: MutableState<Boolean>) {
    Text(
        if (isArchiveMode.value) {
            "Поиск в архиве"
        } else {
            "Поиск по чатам и сообщениям"
        },
        color = muted,
        fontSize = 17.sp,
    )
}
