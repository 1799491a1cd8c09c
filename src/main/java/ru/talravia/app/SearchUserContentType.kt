/*
 * Returns null as the content type for any user index, after reading the item, so an out-of-range
 * index throws.
 */
package ru.talravia.app

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class SearchUserContentType(
  private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(it: Int): Any? {
    items[it]
    return null
  }
}
