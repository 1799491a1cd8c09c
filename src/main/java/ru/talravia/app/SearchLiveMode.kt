/*
 * Lists three search modes: recommended channels, users and channels, and hashtags.
 */
package ru.talravia.app

enum class SearchLiveMode {
    RecommendedChannels,
    UsersAndChannels,
    Hashtags,
}
