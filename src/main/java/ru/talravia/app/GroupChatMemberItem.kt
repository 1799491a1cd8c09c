/*
 * Renders one row of a selectable user list and toggles that user's id in a shared selection set
 * when the row is clicked.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.talravia.core.network.PublicUserSummary

@Composable
internal fun LazyItemScope.GroupChatMemberItem(
    items: List<PublicUserSummary>,
    selectedUserIds: MutableState<Set<String>>,
    index: Int
) {
    val user = items[index]
    // Ids are trimmed both here and in the toggle, so an id with surrounding spaces still matches
    // its stored entry.
    val selected = selectedUserIds.value.contains(user.id.trim())
    // Keyed on selected, so the lambda is rebuilt after each toggle and never flips on a stale
    // flag.
    val onSelectAction = remember(user, selectedUserIds, selected) {
        {
            // Toggles the user's membership in the invite selection
            val userId = user.id.trim()
            selectedUserIds.value = if (selected) {
                selectedUserIds.value - userId
            } else {
                selectedUserIds.value + userId
            }
        }
    }
    CreateConversationSelectableUserRowIOS(
        user = user,
        selected = selected,
        onClick = onSelectAction
    )
}
