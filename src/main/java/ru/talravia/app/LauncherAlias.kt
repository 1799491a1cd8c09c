/*
 * Pairs an app icon option with the class name of its launcher alias.
 */
package ru.talravia.app

internal data class LauncherAlias(
    val option: AppIconOption,
    val className: String
)
