/*
 * Key function that maps any item to null and ignores its argument.
 */
package ru.talravia.app

private object ProfileRelationsNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
