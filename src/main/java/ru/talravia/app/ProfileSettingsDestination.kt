/*
 * Names the eight settings destinations: Root plus seven sections from Account through Storage.
 */
package ru.talravia.app

internal enum class ProfileSettingsDestination {
    Root,
    Account,
    Privacy,
    History,
    Information,
    OpenSource,
    Appearance,
    Storage
}
