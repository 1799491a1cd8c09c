/*
 * Turns a grid index into its item's content type through the given lambda.
 */
package ru.talravia.app

private class ThemeGridItemsAltContentType(
  private val contentType: (item: Any?) -> Any?,
  private val items: List<Any>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    val item = items[index]
    return contentType(item)
  }
}
