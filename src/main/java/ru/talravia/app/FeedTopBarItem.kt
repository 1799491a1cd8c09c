/*
 * Renders the feed's top bar as a lazy-list item. The create button opens the composer with the
 * post mode's wire value, and notification taps go straight to the callback.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FeedTopBarItem(
    private val onOpenCreate: (String) -> Unit,
    private val onOpenNotifications: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        FeedTopBarIOS(
            onCreateClick = { onOpenCreate(CreateComposerMode.Post.wire) },
            onNotificationsClick = onOpenNotifications,
        )
    }
}
