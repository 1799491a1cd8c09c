/*
 * Snapshot of one call's signal state; status and callType are free strings, and nothing here
 * checks their values.
 */
package ru.talravia.core.network

data class CallSignalState(
    val chatId: String,
    val requestId: String,
    val channelId: String,
    val callerId: String,
    val calleeId: String,
    val status: String,
    val callType: String,
    val wasAccepted: Boolean,
    val updatedAtMs: Long
)
