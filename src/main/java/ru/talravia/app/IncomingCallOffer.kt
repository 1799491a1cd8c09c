/*
 * Bundles an incoming call's chat, call, channel, caller identifiers and type, all plain strings.
 */
package ru.talravia.app

data class IncomingCallOffer(
    val chatId: String,
    val callId: String,
    val channelId: String,
    val callerId: String,
    val callType: String
)
