/*
 * The kinds of media a composer draft can carry: image or video.
 */
package ru.talravia.app

internal enum class ComposerMediaType {
    Image,
    Video,
}
