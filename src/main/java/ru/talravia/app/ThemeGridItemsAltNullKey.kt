package ru.talravia.app

/**
 * Default content type: items without one all share the null content type.
 */
private object ThemeGridItemsAltNullKey : Function1<Any?, Nothing?> {
  /**
   * The argument is ignored; every call returns null.
   */
  override fun invoke(it: Any?) = null
}
