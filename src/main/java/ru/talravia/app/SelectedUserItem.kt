/*
 * Draws one row of a lazy list of already chosen users, taking the user found at the given index.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.talravia.core.network.PublicUserSummary

class SelectedUserItem(
    private val items: List<PublicUserSummary>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        ru.talravia.app.CreateConversationSelectedUserRowIOS(user = user)
    }
}
