/*
 * Maps raw notification type strings onto a fixed set of kinds, with Unknown as the fallback for
 * anything unrecognised.
 */
package ru.talravia.core.network

enum class AppNotificationKind {
    NewFollower,
    NewEventParticipant,
    Invitation,
    NewPostLike,
    NewCommentLike,
    NewComment,
    Unknown,
    ;

    companion object {
        /**
         * Surrounding whitespace is trimmed, but matching is case-sensitive, so " newFollower "
         * maps to NewFollower while "NewFollower" maps to Unknown.
         */
        fun fromRaw(raw: String): AppNotificationKind = when (raw.trim()) {
            "newFollower" -> NewFollower
            "newEventParticipant" -> NewEventParticipant
            "invitation" -> Invitation
            "newPostLike" -> NewPostLike
            "newCommentLike" -> NewCommentLike
            "newComment" -> NewComment
            else -> Unknown
        }
    }
}
