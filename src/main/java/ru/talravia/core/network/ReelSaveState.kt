/*
 * Pairs a reel id with a saved flag; equality compares both fields.
 */
package ru.talravia.core.network

data class ReelSaveState(
    val reelId: String,
    val saved: Boolean
)
