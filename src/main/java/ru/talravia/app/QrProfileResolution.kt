/*
 * Immutable pair of a user id and a username that a data class compares and copies by value.
 */
package ru.talravia.app

internal data class QrProfileResolution(
    val userId: String,
    val username: String
)
