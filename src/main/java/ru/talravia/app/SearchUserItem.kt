/*
 * Supplies the content for each item of an indexed lazy list of user search results. It picks the
 * user at the index and shows a divider after every user except the last one in the live user
 * list. It then draws the row with a remembered handler that opens the profile.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

import ru.talravia.core.network.PublicUserSummary

class SearchUserItem(
  private val items: List<PublicUserSummary>,
  private val onOpenProfile: (Long) -> Unit,
  private val liveSearchUsersDelegate: MutableState<List<PublicUserSummary>>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
  override fun invoke(scope: LazyItemScope, itemIndex: Int, composer: Composer, changed: Int) {
    var dirty = changed
      if ((changed and 6) == 0) {
        dirty = dirty or if (composer.changed(scope)) 4 else 2
      }
      if ((changed and 48) == 0) {
        dirty = dirty or if (composer.changed(itemIndex)) 32 else 16
      }
      // The row is skipped only when neither scope nor index changed and the composer allows
      // skipping.
      if ((dirty and 147) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        if (isTraceInProgress()) {
          traceEventStart(
              -1091073711, dirty, -1,
              "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)",
          )
        }
        val user = items[itemIndex]
        // The last index comes from the live user list, not from items. For example, with four
        // users, indexes 0 to 2 get a divider and index 3 does not.
        val showDivider = itemIndex < liveSearchUsersDelegate.value.lastIndex
        // The handler is rebuilt only when the user or the profile callback changes, so
        // recomposing the same user reuses it.
        val onClick = remember(user, onOpenProfile) { UserRowClick(user, onOpenProfile) }
        SearchUserResultRow(
            user,
            showDivider,
            onClick,
          )
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }
  }
}
