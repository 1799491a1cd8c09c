/*
 * Two visibility choices for a channel: Public or Private.
 */
package ru.talravia.app

internal enum class ChannelVisibilityDraft { Public, Private }
