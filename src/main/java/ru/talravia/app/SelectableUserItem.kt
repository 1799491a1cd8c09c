/*
 * Draws one row of a lazy list of pickable users. The row is marked selected when the user's id is
 * in the shared selection set, and its click handler comes from ToggleUserSelection.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.PublicUserSummary

class SelectableUserItem(
    private val items: List<PublicUserSummary>,
    private val selectedConversationUserIds: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        val selected = selectedConversationUserIds.value.contains(user.id)
        // Keyed on user, so the handler is rebuilt only when this row's user changes.
        val value = androidx.compose.runtime.remember(user) {
            ToggleUserSelection(user, selectedConversationUserIds)
        }
        ru.talravia.app.CreateConversationSelectableUserRowIOS(
            user = user,
            selected = selected,
            onClick = value,
        )
    }
}
