/*
 * Maps an index to the key its item yields under key.
 */
package ru.talravia.app

class ItemKeyFunction(

    private val key: Function1<Any?, Any>,

    private val items: List<Any?>,

) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {

        return key(items[index])

    }

}
