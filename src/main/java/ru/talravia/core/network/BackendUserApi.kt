package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType

/**
 * Each public call switches to Dispatchers.IO and hands its arguments to a matching top-level
 * request function. It passes along the one client, the endpoints and the JSON media type held
 * here, and results and failures come back as Result.
 */
class BackendUserApi(
    private val endpoints: BackendEndpoints,
    enableLogs: Boolean,
) {
    /**
     * A single HTTP client is built per instance and reused by every request, so the logging
     * choice is fixed at construction.
     */
    private val client = NetworkFactory.createHttpClient(enableLogs)
    /**
     * The JSON content type is parsed once here rather than on every request.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    /**
     * withContext lets callers invoke these from any dispatcher, including the main thread. The
     * network work always runs on the IO pool.
     */
    suspend fun getEmailByUsername(username: String): Result<String> = withContext(Dispatchers.IO) {
        getEmailByUsernameRequest(
            username = username,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun getUserIdByUsername(username: String): Result<String> = withContext(Dispatchers.IO) {
        getUserIdByUsernameRequest(
            username = username,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun isUsernameAvailable(username: String): Result<Boolean> = withContext(Dispatchers.IO) {
        isUsernameAvailableRequest(
            username = username,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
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
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    /**
     * When the caller gives no platform or language, "android" and "en" are sent.
     */
    suspend fun setPushToken(
        userId: String,
        token: String,
        platform: String = "android",
        languageCode: String = "en",
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        setPushTokenRequest(
            userId = userId,
            token = token,
            platform = platform,
            languageCode = languageCode,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    /**
     * This is a one-element call to getUsersByIds, so a single user is fetched through the same
     * request as a batch.
     */
    suspend fun getUserById(userId: String, requesterUserId: String? = null): Result<PublicUserSummary?> = withContext(Dispatchers.IO) {
        runCatching {
            // A failed batch lookup is rethrown by getOrThrow and caught again by runCatching, so
            // the failure stays inside the returned Result. firstOrNull makes an empty list a
            // success holding null, so an id with no match is not an error.
            getUsersByIds(listOf(userId), requesterUserId).getOrThrow().firstOrNull()
        }
    }

    suspend fun getUsersByIds(
        userIds: List<String>,
        requesterUserId: String? = null,
    ): Result<List<PublicUserSummary>> = withContext(Dispatchers.IO) {
        getUsersByIdsRequest(
            userIds = userIds,
            requesterUserId = requesterUserId,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    /**
     * pageIndex and limit are passed through without bounds checks. Negative or zero values reach
     * the request function as given.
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
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    /**
     * This and getFollowingList differ only in the path literal passed to getRelationUsersPage.
     * Their default limit is 30, not the 20 used by searchUsers.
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

    suspend fun getRelationUserIds(userId: String, kind: String): Result<List<String>> = withContext(Dispatchers.IO) {
        getRelationUserIdsRequest(
            userId = userId,
            kind = kind,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    /**
     * Every value is forwarded unchanged, including nulls. Clearing the birthday, avatar or phone
     * has its own boolean flag, separate from the value parameters. How a null value and a flag
     * combine is decided by updateProfileRequest.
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
        hideOnlineStatus: Boolean? = null,
        hideReadReceipts: Boolean? = null,
        callPrivacy: String? = null,
        messagePrivacy: String? = null,
    ): Result<ProfileUpdateResponse> = withContext(Dispatchers.IO) {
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
            hideOnlineStatus = hideOnlineStatus,
            hideReadReceipts = hideReadReceipts,
            callPrivacy = callPrivacy,
            messagePrivacy = messagePrivacy,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun getEditableProfile(userId: String, requesterUserId: String? = null): Result<EditableUserProfile> = withContext(Dispatchers.IO) {
        getEditableProfileRequest(
            userId = userId,
            requesterUserId = requesterUserId,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun getVisitedEvents(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 30,
    ): Result<VisitedEventsPage> = withContext(Dispatchers.IO) {
        getVisitedEventsRequest(
            userId = userId,
            pageIndex = pageIndex,
            limit = limit,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun deleteAccount(userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        deleteAccountRequest(
            userId = userId,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun getUserPresenceStatus(
        userId: String,
        requesterUserId: String? = null,
    ): Result<UserPresenceStatus> = withContext(Dispatchers.IO) {
        getUserPresenceStatusRequest(
            userId = userId,
            requesterUserId = requesterUserId,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    /**
     * lastSeenMs is sent exactly as supplied and is not read from a clock here. It is sent even
     * when isOnline is true.
     */
    suspend fun setUserPresence(userId: String, isOnline: Boolean, lastSeenMs: Long): Result<Boolean> = withContext(Dispatchers.IO) {
        setUserPresenceRequest(
            userId = userId,
            isOnline = isOnline,
            lastSeenMs = lastSeenMs,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun uploadAvatarImage(
        userId: String,
        imageBytes: ByteArray,
        contentType: String,
    ): Result<String> = withContext(Dispatchers.IO) {
        uploadAvatarImageRequest(
            userId = userId,
            imageBytes = imageBytes,
            contentType = contentType,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun followUser(currentUserId: String, targetUserId: String): Result<FollowActionResult> = withContext(Dispatchers.IO) {
        followUserRequest(
            currentUserId = currentUserId,
            targetUserId = targetUserId,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun unfollowUser(currentUserId: String, targetUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        unfollowUserRequest(
            currentUserId = currentUserId,
            targetUserId = targetUserId,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun getProfileRelationState(currentUserId: String, otherUserId: String): Result<ProfileRelationState> = withContext(Dispatchers.IO) {
        getProfileRelationStateRequest(
            currentUserId = currentUserId,
            otherUserId = otherUserId,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun blockUser(currentUserId: String, targetUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        blockUserRequest(
            currentUserId = currentUserId,
            targetUserId = targetUserId,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun unblockUser(currentUserId: String, targetUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        unblockUserRequest(
            currentUserId = currentUserId,
            targetUserId = targetUserId,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    suspend fun reportUser(
        currentUserId: String,
        targetUserId: String,
        reason: String? = null,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        reportUserRequest(
            currentUserId = currentUserId,
            targetUserId = targetUserId,
            reason = reason,
            client = client,
            endpoints = endpoints,
            jsonMediaType = jsonMediaType,
        )
    }

    /**
     * Unlike the other calls, this one passes only path, contentType and endpoints. The shared
     * client and JSON media type are not used here.
     */
    private suspend fun signStorageUpload(
        path: String,
        contentType: String,
    ): Result<StorageSignedUpload> = withContext(Dispatchers.IO) {
        signStorageUploadRequest(
            path = path,
            contentType = contentType,
            endpoints = endpoints,
        )
    }

    /**
     * The shared client and endpoints are passed, but jsonMediaType is not. The path argument is
     * the literal that the followers and following wrappers supply.
     */
    private suspend fun getRelationUsersPage(
        path: String,
        userId: String,
        pageIndex: Int,
        limit: Int,
    ): Result<SearchUsersPage> = withContext(Dispatchers.IO) {
        getRelationUsersPageRequest(
            path = path,
            userId = userId,
            pageIndex = pageIndex,
            limit = limit,
            client = client,
            endpoints = endpoints,
        )
    }

}
