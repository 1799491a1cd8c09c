/*
 * Draws one full-width archive entry in the chat list: an icon, a title with the archive count
 * beneath it, and a chevron, followed by a divider. The row holds no state of its own; a tap
 * writes to two MutableState flags owned by the caller, whose readers then recompose.
 */
package ru.talravia.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Строка «Архив» в списке чатов: нажатие выключает режим звонков и открывает архив. */
@Composable
internal fun ChatsStubScreenArchiveRow(
    isCallsMode: MutableState<Boolean>,
    isArchiveMode: MutableState<Boolean>,
    divider: Color,
    archiveCount: Int,
    muted: Color,
) {
    // clickable comes before padding, so the whole 64dp row, padding included, is the tap target.
    Row(
        Modifier
            .fillMaxWidth()
            .height(64.dp)
            .clickable {
                // Calls mode is cleared in the same tap that sets archive mode, so this row never
                // leaves both flags true.
                isCallsMode.value = false
                isArchiveMode.value = true
            }
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.Archive,
            contentDescription = "Архив",
            modifier = Modifier.size(28.dp),
            tint = Color(0xFF1E88E5),
        )
        Spacer(Modifier.width(22.dp))
        // weight(1f) takes the width left after the icon, spacer and chevron, which pushes the
        // chevron to the end; the text starts 10 + 28 + 22 = 60dp from the left edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Архив", color = TalraviaAdaptiveColors.primaryText(), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Text(
                archiveCount.toString(),
                color = muted,
                fontSize = 14.sp,
            )
        }
        Text("›", color = TalraviaAdaptiveColors.secondaryText(), fontSize = 30.sp)
    }
    // The divider is emitted after the Row, so it lies outside the tap target and is placed by the
    // caller's layout.
    HorizontalDivider(
        modifier = Modifier.padding(start = 80.dp, end = 10.dp),
        thickness = 1.dp,
        color = divider,
    )
}
