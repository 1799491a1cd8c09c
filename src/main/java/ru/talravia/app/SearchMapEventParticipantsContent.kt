/*
 * Renders an event's participants as one row on a pale green background, handing the summary list
 * and the total count to that row as separate values.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ru.talravia.core.network.PublicUserSummary

internal class SearchMapEventParticipantsContent(
    private val participants: List<PublicUserSummary>,
    private val participantsCount: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SearchMapEventParticipantsRow(Color(0xFFB8FFB7), participants, participantsCount)
    }
}
