/*
 * Renders one lazy-list row by casting the item at the index to UserEventSummary and showing it as
 * an upcoming-event row whose tap opens that event.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.talravia.core.network.UserEventSummary

internal class ProfileHomeItemsContent(
    private val items: List<Any?>,
    private val onOpenEvent: (UserEventSummary) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Any other item type makes this cast throw.
        val event = items[index] as UserEventSummary
        // Keyed on callback and event, so the row keeps the same lambda until either changes.
        val openCallback = remember(onOpenEvent, event) { { onOpenEvent(event) } }
        ProfileUpcomingEventRowIOS(
            event,
            openCallback
        )
    }
}
