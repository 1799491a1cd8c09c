// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

/** Notifications, their counters (with follow requests and unread chats) and follow requests. */
internal fun Routes.notifications(state: State) {
    on("/notifications/list") { call ->
        val userId = call.need("userID")
        val notices = state.notices.filter { it.to == userId }.sortedByDescending { it.created }
        call.page(notices, 20, "notifications") {
            obj(
                "id" to it.id,
                "senderID" to it.senderId,
                "kind" to it.kind,
                "created" to it.created,
                "eventID" to it.eventId,
                "postID" to it.postId,
                "commentID" to it.commentId,
                "text" to it.text,
                "read" to it.read,
            )
        }
    }

    on("/notifications/delete") { call ->
        val userId = call.need("userID")
        val id = call.need("notificationID")
        ok("deleted" to state.notices.removeAll { it.to == userId && it.id == id })
    }

    on("/notifications/read") { call ->
        val userId = call.need("userID")
        state.notices.filter { it.to == userId }.forEach { it.read = true }
        ok()
    }

    on("/notifications/counters") { call ->
        val userId = call.need("userID")
        val notifications = state.notices.count { it.to == userId && !it.read }
        val followRequests = state.followRequests.count { it.second == userId }
        val unreadChats = state.unreadChats(userId)
        ok(
            "notifications" to notifications,
            "followRequests" to followRequests,
            "unreadChats" to unreadChats,
            "isProfileClosed" to (state.users[userId]?.isClosed ?: false),
            "appBadge" to notifications + followRequests + unreadChats,
        )
    }

    on("/users/follow-requests/list") { call ->
        val userId = call.need("userID")
        val requesters = state.followRequests.filter { it.second == userId }.map { it.first }.reversed()
        call.page(requesters.mapNotNull { state.users[it] }, 20, "users", state::userJson)
    }

    on("/users/follow/confirm-request", "/users/follow/delete-request") { call ->
        val owner = call.need("currentUserID")
        val requester = call.need("targetUserID")
        val request = requester to owner
        check(request in state.followRequests, 404, "follow_request_not_found")
        state.followRequests -= request
        if (call.path.endsWith("/confirm-request")) {
            state.follows += request
            state.notify(owner, requester, "newFollower")
        }
        ok()
    }
}
