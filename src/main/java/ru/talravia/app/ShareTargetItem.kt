/*
 * Renders one share-target row for a lazy list index, showing whether that target's key is
 * currently selected.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.ShareTargetItem(
    index: Int,
    items: List<SearchMapShareTarget>,
    selectedEventShareKeys: MutableState<Set<String>>
) {
    val target = items[index]
    // The toggle handler is remembered per target, so the same instance is reused until the target
    // at this index changes.
    SearchMapShareTargetRow(
        target = target,
        selected = target.key in selectedEventShareKeys.value,
        onToggle = remember(target) { SearchMapShareToggle(target, selectedEventShareKeys) }
    )
}
