/*
 * Draws three segment buttons, spaced 10dp apart, that switch the search map between events,
 * stories and lives. A button is highlighted when the shared mode state matches its mode. Tapping
 * a button writes that mode and closes the add menu. Both states belong to the caller, and
 * recomposition picks up the change.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SearchMapSegmentButtonsContent(
    private val modeState: MutableState<SearchMapContentMode>,
    private val addMenuState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            SearchMapSegmentButton(this, "События", modeState.value == SearchMapContentMode.Events) {
                modeState.value = SearchMapContentMode.Events
                // The add menu is closed on every tap, including a tap on the segment that is
                // already selected.
                addMenuState.value = false
            }
            SearchMapSegmentButton(this, "Истории", modeState.value == SearchMapContentMode.Stories) {
                modeState.value = SearchMapContentMode.Stories
                addMenuState.value = false
            }
            SearchMapSegmentButton(this, "Эфиры", modeState.value == SearchMapContentMode.Lives) {
                modeState.value = SearchMapContentMode.Lives
                addMenuState.value = false
            }
        }
    }
}
