package ru.talravia.app

/**
 * Separates images from videos among chat gallery media.
 */
private enum class ChatGalleryMediaKind { Image, Video }
