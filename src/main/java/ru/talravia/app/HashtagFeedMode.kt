/*
 * Lists two module-internal feed modes for hashtags: Top and Recent.
 */
package ru.talravia.app

internal enum class HashtagFeedMode {
    Top,
    Recent
}
