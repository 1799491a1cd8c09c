/*
 * Adapts a per-item contentType lambda to an index-based lookup into items.
 */
package ru.talravia.app

class ItemContentTypeFunction(

    private val contentType: Function1<Any?, Any?>,

    private val items: List<Any?>,

) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {

        return contentType(items[index])

    }

}
