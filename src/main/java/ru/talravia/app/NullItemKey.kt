/*
 * A key function that yields null for every item given.
 */
package ru.talravia.app

internal object NullItemKey : (Any?) -> kotlin.Nothing? {
  override fun invoke(item: Any?) = null
}
