/*
 * Three map content modes, matching the event, story and live items.
 */
package ru.talravia.app

internal enum class SearchMapMode {
    Events,
    Stories,
    Lives
}
