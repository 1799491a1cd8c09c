/*
 * Pairs each theme choice with its stored string and Russian display label.
 */
package ru.talravia.app

internal enum class ThemeOption(val storageValue: String, val title: String) {
    System("system", "Системная"),
    Light("light", "Светлая"),
    Dark("dark", "Тёмная")
}
