// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

/** Users and profiles, relations, blocks and reports, search, push tokens and presence. */
internal fun Routes.users(state: State) {
    fun byUsername(username: String): User? =
        username.trim().lowercase().takeIf { it.isNotEmpty() }?.let { name -> state.users.values.firstOrNull { it.username == name } }

    fun byEmail(email: String): User? =
        email.trim().lowercase().takeIf { it.isNotEmpty() }?.let { mail -> state.users.values.firstOrNull { it.email == mail } }

    on("/users/create") { call ->
        val id = call.need("userID", "id")
        val username = call.need("username").lowercase()
        val email = call.str("email").lowercase()
        byUsername(username)?.let { check(it.id == id, 409, "username_taken", "username_taken") }
        byEmail(email)?.let { check(it.id == id, 409, "email_taken", "email_taken") }
        val existing = state.users[id]
        val user = existing ?: User(id, username, email).also { state.users[id] = it }
        user.username = username
        if (email.isNotEmpty()) user.email = email
        call.str("name", "displayName").takeIf { it.isNotEmpty() }?.let { user.name = it }
        ok("created" to (existing == null), "user" to state.userJson(user))
    }

    on("/users/delete") { call ->
        val id = call.need("userID", "currentUserID")
        state.needUser(id)
        state.removeUser(id)
        ok("deleted" to true)
    }

    on("/users/email/get") { call ->
        ok("email" to byUsername(call.need("username"))?.email?.ifBlank { null })
    }

    on("/users/id/get") { call ->
        val user = byUsername(call.str("username")) ?: byEmail(call.str("email"))
        ok("id" to user?.id)
    }

    on("/users/username/available") { call ->
        val username = call.need("username").lowercase()
        ok("username" to username, "available" to (byUsername(username) == null))
    }

    on("/push/token") { call ->
        val user = state.needUser(call.need("userID"))
        val token = call.need("token")
        user.pushTokens[token] = obj(
            "platform" to call.str("platform").ifEmpty { "android" },
            "languageCode" to call.str("languageCode").ifEmpty { "en" },
            "updatedAtMs" to state.now(),
        )
        ok()
    }

    on("/users/presence/set") { call ->
        val user = state.needUser(call.need("userID"))
        user.isOnline = call.bool("isOnline") ?: false
        user.lastSeenMs = call.long("lastSeenMs", 0L).takeIf { it > 0 } ?: state.now()
        user.presenceAtMs = state.now()
        ok()
    }

    on("/users/by-ids") { call ->
        ok("users" to arr(state.usersJson(call.list("userIDs"))))
    }

    on("/search/users") { call ->
        val query = call.str("query").removePrefix("@").lowercase()
        val openOnly = call.bool("openOnly") ?: false
        val found = state.users.values
            .filter { !it.isBanned && (!openOnly || !it.isClosed) }
            .filter { query.isNotEmpty() && (query in it.username || query in it.name.lowercase()) }
            .sortedBy { if (it.username.startsWith(query)) 0 else 1 }
        call.page(found, 20, "users", state::userJson)
    }

    on("/users/followers/list", "/users/following/list") { call ->
        val id = call.need("userID")
        val ids = if (call.path.contains("followers")) state.followersOf(id) else state.followingOf(id)
        call.page(ids.mapNotNull { state.users[it] }, 30, "users", state::userJson)
    }

    on("/users/relation/ids") { call ->
        val id = call.need("userID")
        val ids = when (call.str("kind").lowercase()) {
            "followers" -> state.followersOf(id)
            "following" -> state.followingOf(id)
            else -> throw HttpError(400, "kind must be followers or following")
        }
        ok("ids" to arr(ids))
    }

    on("/users/profile/get") { call ->
        val user = state.users[call.need("userID")] ?: return@on ok()
        val requester = call.str("requesterUserID")
        val self = requester.isEmpty() || requester == user.id
        val hidden = user.hideOnlineStatus && !self
        val profile = state.userJson(user)
            .put("isBanned", user.isBanned)
            .put("birthday", user.birthday)
            .put("hideOnlineStatus", user.hideOnlineStatus)
            .put("hideReadReceipts", user.hideReadReceipts)
            .put("callPrivacy", user.callPrivacy)
            .put("messagePrivacy", user.messagePrivacy)
            .put("isOnline", !hidden && state.isOnline(user))
            .put("lastSeenMs", if (hidden) 0L else user.lastSeenMs)
        if (self) {
            profile.put("email", user.email.ifBlank { null })
                .put("phoneE164", user.phone.ifBlank { null })
                .put("phoneVerified", user.phoneVerified)
        }
        ok("user" to profile)
    }

    on("/users/profile/update") { call ->
        val user = state.needUser(call.need("userID"))
        if (call.has("username")) {
            val username = call.str("username").lowercase()
            check(username.isNotEmpty(), 400, "username_empty")
            byUsername(username)?.let { check(it.id == user.id, 409, "username_taken", "username_taken") }
            user.username = username
        }
        call.str("email").takeIf { it.isNotEmpty() }?.lowercase()?.let { email ->
            byEmail(email)?.let { check(it.id == user.id, 409, "email_taken", "email_taken") }
            user.email = email
        }
        if (call.has("name")) user.name = call.str("name")
        if (call.has("bio")) user.bio = call.str("bio")
        if (call.has("location")) user.location = call.str("location").ifEmpty { null }
        if (call.has("birthday")) user.birthday = call.str("birthday").ifEmpty { null }
        if (call.bool("removeAvatar") == true) {
            user.avatarUrl = ""
            user.compressedAvatarUrl = ""
        } else {
            if (call.has("avatarURL")) user.avatarUrl = call.str("avatarURL")
            if (call.has("c_avatarURL")) user.compressedAvatarUrl = call.str("c_avatarURL")
        }
        if (call.bool("removePhone") == true) {
            user.phone = ""
            user.phoneVerified = false
        } else {
            call.str("phoneE164").takeIf { it.isNotEmpty() }?.let { user.phone = it }
            call.bool("phoneVerified")?.let { user.phoneVerified = it }
        }
        call.bool("isClosed")?.let { closed ->
            // Opening a closed profile lets every pending request through.
            if (user.isClosed && !closed) {
                state.followRequests.filter { it.second == user.id }.forEach { request ->
                    state.followRequests -= request
                    state.follows += request
                    state.notify(user.id, request.first, "newFollower")
                }
            }
            user.isClosed = closed
        }
        call.bool("hideOnlineStatus")?.let { user.hideOnlineStatus = it }
        call.bool("hideReadReceipts")?.let { user.hideReadReceipts = it }
        val privacyValues = setOf("everyone", "following", "mutuals", "nobody")
        call.str("callPrivacy").lowercase().takeIf { it in privacyValues }?.let { user.callPrivacy = it }
        call.str("messagePrivacy").lowercase().takeIf { it in privacyValues }?.let { user.messagePrivacy = it }
        ok("updated" to true)
    }

    on("/users/profile/relation-state") { call ->
        val current = call.need("currentUserID")
        val other = call.need("otherUserID", "targetUserID")
        val callDenied = state.contactDenial(current, other, "call")
        val messageDenied = state.contactDenial(current, other, "message")
        ok(
            "isUserBlocked" to state.isBlocked(current, other),
            "isCurrentUserBlocked" to state.isBlocked(other, current),
            "isFollowing" to state.isFollowing(current, other),
            "isFollowRequested" to ((current to other) in state.followRequests),
            "canViewPrivateProfile" to (state.canView(current, other) && !state.isBlocked(other, current)),
            "canCall" to (callDenied == null),
            "callDeniedReason" to callDenied,
            "canMessage" to (messageDenied == null),
            "messageDeniedReason" to messageDenied,
        ).setHeadersDelay(state.relationStateDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    on("/users/follow") { call ->
        val from = call.need("currentUserID", "userID")
        val to = call.need("targetUserID")
        check(from != to, 400, "cannot_follow_self")
        state.needUser(from)
        val target = state.needUser(to)
        if (state.eitherBlocked(from, to)) {
            return@on json(obj("ok" to false, "success" to false, "following" to false, "requested" to false, "blocked" to true, "reason" to "blocked"))
        }
        val following = when {
            state.isFollowing(from, to) -> true
            target.isClosed -> {
                state.followRequests += from to to
                false
            }
            else -> {
                state.follows += from to to
                state.notify(to, from, "newFollower")
                true
            }
        }
        ok("success" to true, "following" to following, "requested" to !following, "blocked" to false)
    }

    on("/users/follow/unfollow") { call ->
        val from = call.need("currentUserID", "userID")
        val to = call.need("targetUserID")
        state.follows -= from to to
        state.followRequests -= from to to
        ok("following" to false)
    }

    on("/users/block") { call ->
        val from = call.need("currentUserID", "userID")
        val to = call.need("targetUserID")
        check(from != to, 400, "cannot_block_self")
        state.needUser(to)
        state.blocks += from to to
        state.follows.removeAll { it == from to to || it == to to from }
        state.followRequests.removeAll { it == from to to || it == to to from }
        ok("blocked" to true)
    }

    on("/users/unblock") { call ->
        val from = call.need("currentUserID", "userID")
        val to = call.need("targetUserID")
        state.blocks -= from to to
        ok("blocked" to false)
    }

    on("/users/report") { call ->
        val from = call.need("currentUserID", "userID")
        val to = call.need("targetUserID")
        check(from != to, 400, "cannot_report_self")
        state.needUser(to)
        state.reports += Report("user", from, to, call.str("reason").ifEmpty { null })
        ok("reported" to true)
    }
}

