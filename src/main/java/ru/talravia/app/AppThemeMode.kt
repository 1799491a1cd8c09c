/*
 * Theme choice stored as a lowercase string; fromStorage trims and lowercases, returning System
 * for null or unknown input.
 */
package ru.talravia.app

enum class AppThemeMode(val storageValue: String) {
    System("system"),
    Light("light"),
    Dark("dark");

    companion object {
        fun fromStorage(raw: String?): AppThemeMode {
            return entries.firstOrNull { it.storageValue == raw?.trim()?.lowercase() }
                ?: System
        }
    }
}
