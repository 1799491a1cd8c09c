/*
 * One call participant's identity, verification flag, nullable avatar URLs and join timestamp,
 * held as immutable values.
 */
package ru.talravia.core.network

data class CallParticipant(
    val userId: String,
    val username: String,
    val displayName: String,
    val isVerified: Boolean,
    val avatarUrl: String?,
    val compressedAvatarUrl: String?,
    val joinedAtMs: Long
)
