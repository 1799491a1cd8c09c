/*
 * Supplies the content for each item of an indexed lazy list of channel search results. It looks
 * up the channel at the given index and decides from the live search state whether a divider
 * should follow it. It then draws the result row with a click handler that opens the group chat.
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
import ru.talravia.core.network.SearchPublicChannel

class SearchChannelItem(
  private val items: List<SearchPublicChannel>,
  private val onOpenGroupChat: (Long) -> Unit,
  private val liveSearchChannelsDelegate: MutableState<List<SearchPublicChannel>>,
  private val liveSearchModeDelegate: MutableState<SearchLiveMode>,
  private val liveSearchUsersDelegate: MutableState<List<PublicUserSummary>>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
  override fun invoke(scope: LazyItemScope, itemIndex: Int, composer: Composer, changed: Int) {
    var dirty = changed
      // Each argument's flag is checked only when the caller left it unset, and the composer then
      // marks it as changed or unchanged.
      if ((changed and 6) == 0) {
        dirty = dirty or if (composer.changed(scope)) 4 else 2
      }
      if ((changed and 48) == 0) {
        dirty = dirty or if (composer.changed(itemIndex)) 32 else 16
      }
      // The body is skipped only when neither scope nor index is marked changed and the composer
      // allows skipping.
      if ((dirty and 147) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        if (isTraceInProgress()) {
          traceEventStart(
              -1091073711, dirty, -1,
              "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)",
          )
        }
        val channel = items[itemIndex]
        // A divider follows every channel except the last one in the live channel list. The last
        // one also gets a divider when users are listed as well. For example, with three channels,
        // index 2 shows a divider only in UsersAndChannels mode with a non-empty user list.
        val showDivider = itemIndex < liveSearchChannelsDelegate.value.lastIndex || liveSearchModeDelegate.value == SearchLiveMode.UsersAndChannels && liveSearchUsersDelegate.value.isNotEmpty()
        // The handler is rebuilt only when the channel or the callback changes.
        val onClick = remember(channel, onOpenGroupChat) { ChannelRowClick(channel, onOpenGroupChat) }
        SearchChannelResultRow(
            channel,
            showDivider,
            onClick,
          )
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }
  }
}
