/*
 * Renders the hashtag at one list index as a result row, with a divider and a click action that
 * opens that hashtag.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import ru.talravia.core.network.HashtagSearchItem

internal class SearchStubItemContent(
    private val items: List<HashtagSearchItem>,
    private val onOpenHashtag: (HashtagSearchItem) -> Unit,
    private val liveSearchHashtags: MutableState<List<HashtagSearchItem>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val hashtag = items[index]
        // The divider is measured against the live hashtag list, not against items. With three
        // entries lastIndex is 2, so rows 0 and 1 get a divider and the last row gets none.
        val showDividerBelow = index < readHashtags(liveSearchHashtags).lastIndex
        val onClick = remember(hashtag, onOpenHashtag) { SearchHashtagOpenAction(hashtag, onOpenHashtag) }
        SearchHashtagResultRow(
            item = hashtag,
            showDivider = showDividerBelow,
            onClick = onClick,
        )
    }
}
