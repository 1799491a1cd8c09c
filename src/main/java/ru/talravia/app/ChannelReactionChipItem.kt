/*
 * Holds one reaction emoji, its count and whether it is selected.
 */
package ru.talravia.app

private data class ChannelReactionChipItem(
    val emoji: String,
    val count: Int,
    val selected: Boolean,
)
