/*
 * Relationship flags toward another user's profile, covering blocking, following, follow requests
 * and private viewing; the call and message permissions each pair with an optional denial reason.
 */
package ru.talravia.core.network

data class ProfileRelationState(
    val isUserBlocked: Boolean,
    val isCurrentUserBlocked: Boolean,
    val isFollowing: Boolean,
    val isFollowRequested: Boolean,
    val canViewPrivateProfile: Boolean,
    val canCall: Boolean,
    val callDeniedReason: String?,
    val canMessage: Boolean,
    val messageDeniedReason: String?,
)
