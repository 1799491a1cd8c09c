/*
 * Content-type function that ignores its argument and always returns null.
 */
package ru.talravia.app

object NullContentType : Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? = null
}
