/*
 * Exposes a user backend to coroutine callers: username lookups, account creation and deletion,
 * profile reads and edits, follows, blocks, reports, presence, push tokens and avatar uploads. A
 * call goes from a suspend method onto the IO dispatcher and into a request extension function or
 * a request object given this instance, and a Result comes back. Every request shares the one HTTP
 * client, the endpoints and the JSON media type built at construction. Several methods are thin
 * wrappers over others: getUserById over getUsersByIds, follow and requestFollow over followUser,
 * updatePrivacySettings over updateProfile, and isUserBlocked over getEditableProfile.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType

/**
 * Each public call switches to Dispatchers.IO and hands its arguments to a matching request
 * function, an extension that reads the one client, the endpoints and the JSON media type held
 * here, and results and failures come back as Result.
 */
class BackendUserApi(
    internal val endpoints: BackendEndpoints,
    logOutgoingRequests: Boolean,
) {
    /**
     * Built once per instance, and this is the only place logOutgoingRequests is used, so logging
     * cannot be switched after construction.
     */
    internal val client = NetworkFactory.createHttpClient(logOutgoingRequests)
    /**
     * Parsed once here rather than in every request that builds a JSON body.
     */
    internal val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    suspend fun getEmailByUsername(username: String): Result<String?> = withContext(Dispatchers.IO) {
        getEmailByUsernameRequest(
            username = username,
        )
    }

    suspend fun getUserIdByUsername(username: String): Result<String?> = withContext(Dispatchers.IO) {
        // Unlike most calls here, the helper is named fetch… rather than …Request; it is still an
        // extension that reads the shared client and endpoints.
        fetchUserIdByUsername(
            username = username,
        )
    }

    suspend fun isUsernameAvailable(username: String): Result<Boolean> = withContext(Dispatchers.IO) {
        isUsernameAvailableRequest(
            username = username,
        )
    }

    suspend fun createUser(
        userId: String,
        email: String,
        username: String,
        displayName: String,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        createUserRequest(
            userId = userId,
            email = email,
            username = username,
            displayName = displayName,
        )
    }

    /**
     * Callers that pass only a user and token get the platform "android" and the locale "en";
     * locale travels as the request's languageCode field.
     */
    suspend fun setPushToken(
        userId: String,
        pushToken: String,
        platform: String = "android",
        locale: String = "en",
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // The request object is built and at once invoked through its invoke operator; api = this
        // gives it the shared client, endpoints and media type.
        SetPushTokenRequest(
            userId = userId,
            token = pushToken,
            platform = platform,
            languageCode = locale,
            api = this@BackendUserApi,
        )()
    }

    /**
     * Its own withContext is nested inside the one getUsersByIds opens; switching to the same
     * dispatcher again changes nothing.
     */
    suspend fun getUserById(userId: String, requesterUserId: String? = null): Result<PublicUserSummary?> = withContext(Dispatchers.IO) {
        runCatching {
            // getOrThrow turns a failed batch into an exception that runCatching wraps back into a
            // failed Result. For userId "u1" the batch is listOf("u1"); an empty list back gives
            // success(null), not a failure.
            getUsersByIds(listOf(userId), requesterUserId).getOrThrow().firstOrNull()
        }
    }

    suspend fun getUsersByIds(
        userIds: List<String>,
        requesterUserId: String? = null,
    ): Result<List<PublicUserSummary>> = withContext(Dispatchers.IO) {
        fetchUsersByIds(
            userIds = userIds,
            requesterUserId = requesterUserId,
        )
    }

    /**
     * Defaults ask for the first page of 20 users, with openOnly off.
     */
    suspend fun searchUsers(
        query: String,
        pageIndex: Int = 0,
        limit: Int = 20,
        openOnly: Boolean = false,
    ): Result<SearchUsersPage> = withContext(Dispatchers.IO) {
        searchUsersRequest(
            query = query,
            pageIndex = pageIndex,
            limit = limit,
            openOnly = openOnly,
        )
    }

    /**
     * Relation lists default to 30 per page, unlike search's 20; both wrappers differ only in the
     * path literal they pass.
     */
    suspend fun getFollowersList(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 30,
    ): Result<SearchUsersPage> = getRelationUsersPage("followers", userId, pageIndex, limit)
    suspend fun getFollowingList(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 30,
    ): Result<SearchUsersPage> = getRelationUsersPage("following", userId, pageIndex, limit)

    /**
     * kind goes to the request unchecked, so any value a caller chooses is sent.
     */
    suspend fun getRelationUserIds(userId: String, kind: String): Result<List<String>> = withContext(Dispatchers.IO) {
        getRelationUserIdsRequest(
            userId = userId,
            kind = kind,
        )
    }

    /**
     * Remove flags sit beside their value fields (birthday, avatar, phone); this method passes
     * both on and does not decide which wins when a flag and a value are both given.
     */
    suspend fun updateProfile(
        userId: String,
        username: String? = null,
        email: String? = null,
        name: String? = null,
        bio: String? = null,
        location: String? = null,
        birthdayValue: String? = null,
        removeBirthday: Boolean = false,
        avatarUrl: String? = null,
        compressedAvatarUrl: String? = null,
        removeAvatar: Boolean = false,
        phoneE164: String? = null,
        phoneVerified: Boolean? = null,
        removePhone: Boolean = false,
        isClosed: Boolean? = null,
        hideOnline: Boolean? = null,
        hideReadReceipts: Boolean? = null,
        callPrivacy: String? = null,
        messagePrivacy: String? = null,
    ): Result<ProfileUpdateResponse> = withContext(Dispatchers.IO) {
        // hideOnline is passed on as hideOnlineStatus; the other fields keep their names.
        updateProfileRequest(
            userId = userId,
            username = username,
            email = email,
            name = name,
            bio = bio,
            location = location,
            removeBirthday = removeBirthday,
            birthdayValue = birthdayValue,
            removeAvatar = removeAvatar,
            avatarUrl = avatarUrl,
            compressedAvatarUrl = compressedAvatarUrl,
            removePhone = removePhone,
            phoneE164 = phoneE164,
            phoneVerified = phoneVerified,
            isClosed = isClosed,
            hideOnlineStatus = hideOnline,
            hideReadReceipts = hideReadReceipts,
            callPrivacy = callPrivacy,
            messagePrivacy = messagePrivacy,
        )
    }

    /**
     * Privacy switches are profile fields, so they go through updateProfile; only the values given
     * are sent.
     */
    suspend fun updatePrivacySettings(
        userId: String,
        hideReadReceipts: Boolean? = null,
    ): Result<ProfileUpdateResponse> = updateProfile(userId = userId, hideReadReceipts = hideReadReceipts)

    /**
     * requesterUserId is optional; isUserBlocked passes the same id as both owner and requester.
     */
    suspend fun getEditableProfile(userId: String, requesterUserId: String? = null): Result<EditableUserProfile?> = withContext(Dispatchers.IO) {
        getEditableProfileRequest(
            userId = userId,
            requesterUserId = requesterUserId,
        )
    }

    /**
     * The account guard's check: true when the user's own profile is marked banned. A failed
     * request is thrown, so the caller keeps its last known value; no profile counts as not banned.
     */
    suspend fun isUserBlocked(userId: String): Boolean =
        getEditableProfile(userId, userId).getOrThrow()?.isBanned ?: false

    /**
     * The request's Boolean is returned as it stands, with no local state cleared here.
     */
    suspend fun deleteAccount(userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        deleteAccountRequest(
            userId = userId,
        )
    }

    suspend fun getUserPresenceStatus(
        userId: String,
        requesterUserId: String? = null,
    ): Result<UserPresenceStatus?> = withContext(Dispatchers.IO) {
        // Like getUserById, a success may carry null rather than a status.
        fetchUserPresenceStatus(
            userId = userId,
            requesterUserId = requesterUserId,
        )
    }

    /**
     * lastSeenAtMs is sent as supplied (negatives as 0) and is not read from a clock here. It is
     * sent even when isOnline is true.
     */
    suspend fun setUserPresence(userId: String, isOnline: Boolean, lastSeenAtMs: Long): Result<Boolean> = withContext(Dispatchers.IO) {
        // The parameter lastSeenAtMs is handed on as lastSeenMs, and the object is invoked
        // immediately as with the push token.
        SetUserPresenceRequest(
            userId = userId,
            isOnline = isOnline,
            lastSeenMs = lastSeenAtMs,
            api = this@BackendUserApi,
        )()
    }

    suspend fun uploadAvatarImage(
        userId: String,
        bytes: ByteArray,
        mimeType: String,
    ): Result<String> = withContext(Dispatchers.IO) {
        // The parameters are renamed on the way in: bytes become imageBytes and mimeType becomes
        // contentType; the String in the Result is whatever the upload request yields.
        uploadAvatarImageRequest(
            userId = userId,
            imageBytes = bytes,
            contentType = mimeType,
        )
    }

    /**
     * One request serves both follow and requestFollow, which read different flags of its result.
     * With success=true, following=false and requested=true, follow gives false and requestFollow
     * gives true.
     */
    suspend fun followUser(currentUserId: String, targetUserId: String): Result<FollowActionResult> = withContext(Dispatchers.IO) {
        followUserRequest(
            currentUserId = currentUserId,
            targetUserId = targetUserId,
        )
    }

    /**
     * True only when the follow took effect at once, as it does for an open profile.
     */
    suspend fun follow(currentUserId: String, targetUserId: String): Result<Boolean> =
        followUser(currentUserId, targetUserId).map { it.success && it.following }

    /**
     * A closed profile answers a follow with a pending request; true only when one was made.
     */
    suspend fun requestFollow(currentUserId: String, targetUserId: String): Result<Boolean> =
        followUser(currentUserId, targetUserId).map { it.success && it.requested }

    /**
     * Unfollow goes through an extension function, whereas unblock below uses a request object;
     * both return the request's Boolean.
     */
    suspend fun unfollowUser(currentUserId: String, targetUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        unfollowUserRequest(
            currentUserId = currentUserId,
            targetUserId = targetUserId,
        )
    }

    suspend fun getProfileRelationState(currentUserId: String, otherUserId: String): Result<ProfileRelationState> = withContext(Dispatchers.IO) {
        // Gives the relation between the two ids as one ProfileRelationState; the order of
        // currentUserId and otherUserId is kept.
        getProfileRelationStateRequest(
            currentUserId = currentUserId,
            otherUserId = otherUserId,
        )
    }

    suspend fun blockUser(blockerUserId: String, blockedUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // blocker and blocked map onto the currentUserId and targetUserId names shared with follow
        // and report.
        blockUserRequest(
            currentUserId = blockerUserId,
            targetUserId = blockedUserId,
        )
    }

    suspend fun unblockUser(blockerUserId: String, blockedUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // Same request-object pattern as push token and presence, invoked at once with this
        // instance as api.
        UnblockUserRequest(
            currentUserId = blockerUserId,
            targetUserId = blockedUserId,
            api = this@BackendUserApi,
        )()
    }

    /**
     * reason defaults to null, so a report can be sent with no reason.
     */
    suspend fun reportUser(
        currentUserId: String,
        targetUserId: String,
        reason: String? = null,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        reportUserRequest(
            currentUserId = currentUserId,
            targetUserId = targetUserId,
            reason = reason,
        )
    }

    /**
     * The request object reads the shared client, endpoints and JSON media type from this
     * instance. Internal, so the avatar upload can sign its path.
     */
    internal suspend fun signStorageUpload(
        path: String,
        contentType: String,
    ): Result<StorageSignedUpload> = withContext(Dispatchers.IO) {
        // Signing runs on the IO dispatcher like the public calls, and a failed signing comes back
        // as a failed Result.
        SignStorageUploadRequest(
            path = path,
            contentType = contentType,
            api = this@BackendUserApi,
        )()
    }

    /**
     * The path argument is the literal that the followers and following wrappers supply.
     */
    private suspend fun getRelationUsersPage(
        path: String,
        userId: String,
        pageIndex: Int,
        limit: Int,
    ): Result<SearchUsersPage> = withContext(Dispatchers.IO) {
        // userId, pageIndex and limit pass through unchanged.
        fetchRelationUsersPage(
            path = path,
            userId = userId,
            pageIndex = pageIndex,
            limit = limit,
        )
    }

}
