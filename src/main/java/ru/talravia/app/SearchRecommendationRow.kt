/*
 * Draws one row of the search recommendation grid inside an indexed lazy list. A divider separates
 * each row from the one above it. The row's background uses the divider color, so the 1 dp gaps
 * between tiles show as grid lines. Each post that is present gets a tile with open and long-press
 * handlers tied to its position in the flat recommendation list, and missing posts leave empty
 * space.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

import ru.talravia.core.network.FeedPostPreview

/**
 * items holds the grid already split into rows, and only the first three posts of each inner list
 * are drawn.
 */
class SearchRecommendationRow(
  private val items: List<List<FeedPostPreview>>,
  private val isTabActive: Boolean,
  private val searchAutoplayPool: SearchAutoplayPlayerPool,
  private val onOpenReel: (Long) -> Unit,
  private val onOpenPost: (FeedPostPreview, Int) -> Unit,
  private val activeRecommendationVideoSlotsDelegate: MutableState<Set<Int>>,
  private val recommendationsDelegate: MutableState<List<FeedPostPreview>>,
  private val recommendationsLastPageDelegate: MutableState<Boolean>,
  private val recommendationsPageDelegate: MutableState<Int>,
  private val openReelsOverlayDelegate: MutableState<Boolean>,
  private val longPressPostIndexDelegate: MutableState<Int?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
  override fun invoke(scope: LazyItemScope, rowIndex: Int, composer: Composer, changed: Int) {
    var dirty = changed
      if ((changed and 6) == 0) {
        dirty = dirty or if (composer.changed(scope)) 4 else 2
      }
      if ((changed and 48) == 0) {
        dirty = dirty or if (composer.changed(rowIndex)) 32 else 16
      }
      if ((dirty and 147) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        if (isTraceInProgress()) {
          traceEventStart(
              -1091073711, dirty, -1,
              "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)",
          )
        }
        val rowItems = items[rowIndex]
        val divider = TalraviaAdaptiveColors.softDivider
        Column(
            modifier = Modifier.fillMaxWidth(),
            ) {
          // The first row gets no divider above it.
          if (rowIndex > 0) {
            HorizontalDivider(
                modifier = Modifier,
                thickness = 1.dp,
                color = divider,
              )
          }
          Row(
              modifier = Modifier
                .fillMaxWidth()
                .background(divider),
              horizontalArrangement = Arrangement.spacedBy(1.dp),
              verticalAlignment = Alignment.Top,
            ) {
            for (col in 0 until 3) {
              val post = rowItems.getOrNull(col)
              // A missing post, as in a short last row, becomes a spacer with the same weight and
              // aspect ratio, so the tiles before it keep the width they have in a full row.
              if (post == null) {
                Spacer(
                    Modifier.weight(1f).aspectRatio(0.7692308f),
                  )
              } else {
                // Position in the flat recommendation list: for example, row 2, column 1 gives 2 *
                // 3 + 1 = 7.
                val index = rowIndex * 3 + col
                // The open handler is rebuilt only when the post, either callback or the index
                // changes. It also receives the recommendation list, last-page, page and
                // reels-overlay states.
                val onOpenClick = remember(post, onOpenReel, onOpenPost, index) {
                  RecommendationOpenClick(post, onOpenPost, index, onOpenReel, recommendationsDelegate, recommendationsLastPageDelegate, recommendationsPageDelegate, openReelsOverlayDelegate)
                }
                // Keyed only on the index, this handler receives the index together with the
                // long-press index state.
                val onLongPress = remember(index) {
                  RecommendationLongPressClick(index, longPressPostIndexDelegate)
                }
                SearchRecommendationTile(
                    Modifier
                      .weight(1f)
                      .aspectRatio(0.7692308f),
                    post,
                    false,
                    null,
                    null,
                    onOpenClick,
                    onLongPress,
                  )
              }
            }
          }
        }
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }
  }
}
