/*
 * Marks a chat gallery item as either an image or a video.
 */
package ru.talravia.app

internal enum class ChatGalleryMediaKind { Image, Video }
