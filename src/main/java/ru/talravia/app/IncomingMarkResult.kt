/*
 * Lists three module-internal outcomes: Accepted, Duplicate and Stale.
 */
package ru.talravia.app

internal enum class IncomingMarkResult {
    Accepted,
    Duplicate,
    Stale,
}
