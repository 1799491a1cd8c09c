/*
 * Maps an index to the content type of the list item there.
 */
package ru.talravia.app

class ItemsContentTypeAt(private val contentType: (@ParameterName(name = "item") Any?) -> Any?, private val items: List<Any?>) : (@ParameterName(name = "index") Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
