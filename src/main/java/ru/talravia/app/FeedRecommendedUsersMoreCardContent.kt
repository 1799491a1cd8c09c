/*
 * Lazy-list item content that draws the iOS-style "more" card and passes onShowMore to it.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FeedRecommendedUsersMoreCardContent(
    private val onShowMore: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FeedRecommendedUsersMoreCardIOS(onShowMore)
    }
}
