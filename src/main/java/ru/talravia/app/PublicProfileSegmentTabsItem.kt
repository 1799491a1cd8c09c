/*
 * Builds the row of two tabs that switches profile content between index 0 and index 1 by writing
 * to a shared MutableState. Each tab derives its selected flag from that state and writes its own
 * index when clicked. The divider item in this package reads a MutableState<Int> with the same
 * convention, 0 for the left half and any other value for the right, so both views follow one
 * value.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GridOn
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** [LazyListScope.item] content for the segment tabs row. */
internal class PublicProfileSegmentTabsItem(
    private val selectedContentTab: MutableState<Int>,
) {
    /**
     * The operator form lets an instance be invoked like a composable lambda inside a lazy list
     * item.
     */
    @Composable
    operator fun invoke(
        parentScope: LazyItemScope,
    ) {
        // The 20.dp start and end padding insets both tabs from the screen edges.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With weight 1f on both tabs, each tab takes half the row width, which matches the
            // divider's half-width indicator. Clicking this tab sets the index to 0.
            ProfileSegmentTab(
                icon = Icons.Outlined.GridOn,
                selected = selectedContentTab.value == 0,
                onClick = { selectedContentTab.value = 0 },
                modifier = Modifier.weight(1f),
                iconSize = 30.dp,
            )
            // Clicking this tab sets the index to 1. Its icon is 29.dp, one step smaller than the
            // first tab's 30.dp.
            ProfileSegmentTab(
                icon = Icons.Outlined.GridView,
                selected = selectedContentTab.value == 1,
                onClick = { selectedContentTab.value = 1 },
                modifier = Modifier.weight(1f),
                iconSize = 29.dp,
            )
        }
    }
}
