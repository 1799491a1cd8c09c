/*
 * Ignores the item it is given and always returns null.
 */
package ru.talravia.app

object NullItemKey : Function1<Any?, Any?> {

    override fun invoke(item: Any?): Any? {

        return null

    }

}
