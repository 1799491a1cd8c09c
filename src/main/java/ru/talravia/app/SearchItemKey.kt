/*
 * Maps a list index to its lazy-list key by passing both the index and the item at that index to
 * the given key function.
 */
package ru.talravia.app

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class SearchItemKey(
  private val key: Function2<Int, Any?, Any?>,
  private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(item: Int): Any? {
    val it = item
      return key(it, items[it])
  }
}
