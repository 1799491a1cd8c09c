/*
 * Immutable value grouping a user's account, contact, profile, moderation and privacy settings.
 */
package ru.talravia.core.network

/**
 * Seven text fields may be null; id, username, callPrivacy and messagePrivacy are always required.
 */
data class EditableUserProfile(
    val id: String,
    val username: String,
    val email: String?,
    val phoneE164: String?,
    val phoneVerified: Boolean,
    val name: String?,
    val bio: String?,
    val avatarUrl: String?,
    val isVerified: Boolean,
    val isAdmin: Boolean,
    val isBanned: Boolean,
    val location: String?,
    val birthdayValue: String?,
    val isClosed: Boolean,
    val hideOnlineStatus: Boolean,
    val hideReadReceipts: Boolean,
    val callPrivacy: String,
    val messagePrivacy: String
)
