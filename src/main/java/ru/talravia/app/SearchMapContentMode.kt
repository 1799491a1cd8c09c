/*
 * Enumerates what the search map shows: events, stories or lives.
 */
package ru.talravia.app

internal enum class SearchMapContentMode {
    Events,
    Stories,
    Lives,
}
