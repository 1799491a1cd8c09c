package ru.talravia.app

/** Тип содержимого элемента списка по умолчанию: всегда `null`. */
internal object PostsListOverlayNullKey : (Any?) -> Any? {
	/**
	 * Ignores its argument and always returns null, whatever item is passed.
	 */
	override fun invoke(item: Any?): Any? = null
}
