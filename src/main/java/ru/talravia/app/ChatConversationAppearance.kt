/*
 * Bundles a chat's chosen gradient, pattern and optional wallpaper file path.
 */
package ru.talravia.app

internal data class ChatConversationAppearance(
    val gradient: ChatAppearanceGradient,
    val pattern: ChatAppearancePattern,
    val wallpaperPath: String?,
)
