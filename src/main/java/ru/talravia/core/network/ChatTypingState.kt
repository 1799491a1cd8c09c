/*
 * Immutable value pairing a typing flag with its update time.
 */
package ru.talravia.core.network

data class ChatTypingState(
    val isTyping: Boolean,
    val updatedAtMs: Long
)
