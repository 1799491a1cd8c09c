/*
 * Selects which relation list a profile shows: its followers or the accounts it follows.
 */
package ru.talravia.app

internal enum class ProfileRelationTab {
    Followers,
    Following
}
