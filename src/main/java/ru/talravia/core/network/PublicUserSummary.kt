/*
 * Public view of a user: id and username, optional name, bio, avatar and location, closed,
 * verified and admin flags, and follower and following counts.
 */
package ru.talravia.core.network

data class PublicUserSummary(
    val id: String,
    val username: String,
    val name: String?,
    val bio: String?,
    val avatarUrl: String?,
    val isClosed: Boolean,
    val isVerified: Boolean,
    val isAdmin: Boolean,
    val followersCount: Int,
    val followingCount: Int,
    val location: String?,
)
