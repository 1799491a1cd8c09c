/*
 * Enumerates the map event creation steps, declared from Theme through Invite.
 */
package ru.talravia.app

internal enum class MapEventCreateStep {
    Theme,
    Library,
    Crop,
    Info,
    Location,
    Invite,
}
