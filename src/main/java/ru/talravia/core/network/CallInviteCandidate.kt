/*
 * Holds the display data for one user offered as a call invite candidate.
 */
package ru.talravia.core.network

data class CallInviteCandidate(
    val userId: String,
    val username: String,
    val displayName: String,
    val isVerified: Boolean,
    val avatarUrl: String?,
    val compressedAvatarUrl: String?,
    val presenceText: String
)
