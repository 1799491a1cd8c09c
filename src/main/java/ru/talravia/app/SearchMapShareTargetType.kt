package ru.talravia.app

/**
 * Separates one-to-one chats from group chats as share destinations.
 */
internal enum class SearchMapShareTargetType {
    PrivateChat,
    GroupChat
}
