package ru.talravia.app

/**
 * The follow state a relations list keeps per viewer ([viewerKey]) between its rows: the ids
 * followed after a follow or unfollow, and the ids with a pending follow request.
 */
internal object FollowRequestStore {
    private val requestedIdsByViewer = mutableMapOf<String, Set<String>>()

    /** [currentIds] with [targetId] added after a follow ([nextFollow]) or removed after an unfollow. */
    fun applyToFollowingIds(viewerKey: String, currentIds: Set<String>, targetId: String, nextFollow: Boolean): Set<String> =
        if (nextFollow) currentIds + targetId else currentIds - targetId

    /**
     * The viewer's pending requests after [action] ("follow" or "unfollow") on [targetId]: it stays
     * pending only while [newState] says so; [wasRequested] is what the row showed before.
     */
    @Synchronized
    fun resolveRequestedIds(viewerKey: String, action: String, targetId: String, wasRequested: Boolean, newState: Boolean): Set<String> {
        val held = requestedIdsByViewer[viewerKey].orEmpty() + (if (wasRequested) setOf(targetId) else emptySet())
        val next = if (action == "follow" && newState) held + targetId else held - targetId
        requestedIdsByViewer[viewerKey] = next
        return next
    }
}
