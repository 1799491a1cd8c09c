/*
 * Tells private chats from group chats among StoryShareTarget entries.
 */
package ru.talravia.app

internal enum class StoryShareTargetType {
    PrivateChat,
    GroupChat
}
