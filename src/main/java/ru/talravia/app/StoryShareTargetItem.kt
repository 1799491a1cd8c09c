/*
 * Renders the share target at the given index and marks it selected when its key is in the current
 * selection set. The handler from ShareTargetToggle is remembered per target and rebuilt only when
 * the target changes.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// ── Share target row ──────────────────────────────────────────────────────────

@Composable
internal fun LazyItemScope.StoryShareTargetItem(
    index: Int,
    items: List<StoryShareTarget>,
    selectedShareKeys: MutableState<Set<String>>
) {
  val target = items[index]
  val selected = target.key in readSelectedShareKeys(selectedShareKeys)
  val onToggle = remember(target) { ShareTargetToggle(selectedShareKeys, target) }
  StoryShareTargetRow(target, selected, onToggle)
}
