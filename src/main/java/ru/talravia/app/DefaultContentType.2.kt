/*
 * Content-type function that ignores its item and always yields null.
 */
package ru.talravia.app

private object DefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
