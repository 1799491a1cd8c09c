/*
 * A function object that returns null for any argument it receives.
 */
package ru.talravia.app

private object CommentsNullItemKey : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
