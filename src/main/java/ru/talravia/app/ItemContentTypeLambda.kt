/*
 * Adapts a per-item content-type function to a lookup by index into items.
 */
package ru.talravia.app

class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
