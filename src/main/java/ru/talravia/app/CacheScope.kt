/*
 * Chat kinds that each carry their own retention choice, with a storage key and a default; private
 * chats default to Never.
 */
package ru.talravia.app

internal enum class CacheScope(
    val storageKey: String,
    val title: String,
    val defaultOption: CacheRetentionOption
) {
    PrivateChats("privateChats", "Личные чаты", CacheRetentionOption.Never),
    Groups("groups", "Группы", CacheRetentionOption.OneMonth),
    Channels("channels", "Каналы", CacheRetentionOption.OneWeek),
    Stories("stories", "Истории", CacheRetentionOption.TwoDays)
}
