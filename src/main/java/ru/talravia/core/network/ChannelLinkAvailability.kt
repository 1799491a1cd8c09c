/*
 * Pairs a channel username with a flag saying whether it is available.
 */
package ru.talravia.core.network

data class ChannelLinkAvailability(
    val channelUsername: String,
    val available: Boolean
)
