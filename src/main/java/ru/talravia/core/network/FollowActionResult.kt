/*
 * Bundles four separate boolean flags that describe a follow action's outcome.
 */
package ru.talravia.core.network

data class FollowActionResult(
    val success: Boolean,
    val following: Boolean,
    val requested: Boolean,
    val blocked: Boolean,
)
