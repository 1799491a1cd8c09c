/*
 * Lays out three equally weighted icon tabs in a padded row. A tap writes that tab's index, 0, 1
 * or 2, into a MutableState the caller passes in. The same state decides which tab is drawn as
 * selected here. When the segment indicator gets the same state instance, it reads that value to
 * place its segment, so the two stay in step without other wiring.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GridOn
import androidx.compose.material.icons.outlined.HistoryToggleOff
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Строка вкладок профиля: сетка, расписание, история; нажатие выбирает вкладку 0/1/2. */
internal class ProfileHomeSegmentRow(
    private val selectedContentTab: MutableState<Int>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Each tab has weight 1f, so the width left after 16dp of padding on each side is split
        // into three equal parts.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Index 0 puts the indicator segment at the start. This icon is drawn 1dp larger than
            // the other two.
            ProfileSegmentTab(
                icon = Icons.Outlined.GridOn,
                selected = selectedContentTab.value == 0,
                onClick = { selectedContentTab.value = 0 },
                modifier = Modifier.weight(1f),
                iconSize = 30.dp,
            )
            // Index 1 puts the indicator segment in the center.
            ProfileSegmentTab(
                icon = Icons.Outlined.Schedule,
                selected = selectedContentTab.value == 1,
                onClick = { selectedContentTab.value = 1 },
                modifier = Modifier.weight(1f),
                iconSize = 29.dp,
            )
            // Index 2 falls into the indicator's else branch, so the segment is drawn at the end.
            ProfileSegmentTab(
                icon = Icons.Outlined.HistoryToggleOff,
                selected = selectedContentTab.value == 2,
                onClick = { selectedContentTab.value = 2 },
                modifier = Modifier.weight(1f),
                iconSize = 29.dp,
            )
        }
    }
}
