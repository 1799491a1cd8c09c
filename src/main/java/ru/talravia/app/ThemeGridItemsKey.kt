/*
 * Turns a grid index into its item's key using the key lambda.
 */
package ru.talravia.app

internal class ThemeGridItemsKey(
  private val key: (item: Any) -> Any,
  private val items: List<Any>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    val item = items[index]
    return key(item)
  }
}
