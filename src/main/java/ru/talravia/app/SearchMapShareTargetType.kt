/*
 * Distinguishes one-to-one chats from group chats for a share target.
 */
package ru.talravia.app

enum class SearchMapShareTargetType {
    PrivateChat,
    GroupChat
}
