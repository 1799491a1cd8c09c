/*
 * Three lifecycle phases an event on the map can be in.
 */
package ru.talravia.app

internal enum class SearchMapEventState {
    Upcoming,
    Live,
    Ended
}
