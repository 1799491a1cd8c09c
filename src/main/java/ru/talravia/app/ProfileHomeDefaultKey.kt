/*
 * Key function that returns null for every item, whatever it receives.
 */
package ru.talravia.app

internal object ProfileHomeDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
