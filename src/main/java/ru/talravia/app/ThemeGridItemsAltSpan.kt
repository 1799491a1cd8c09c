/*
 * Adapts a per-item span lambda to the grid's index-based callback. It looks up the item by index,
 * then runs the lambda in the supplied span scope.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ThemeGridItemsAltSpan(
  private val span: LazyGridItemSpanScope.(item: Any) -> GridItemSpan,
  private val items: List<Any>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
    val item = items[index]
    return span.invoke(scope, item)
  }
}
