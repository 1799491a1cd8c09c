package ru.talravia.app

/**
 * When built by TalraviaGlobalCallOverlay.show, currentUserId is trimmed and non-blank, and a blank
 * username becomes null.
 */
data class GlobalCallOverlayState(
    val session: ChatCallSession,
    val currentUserId: String,
    val currentUsername: String?,
    val isExpanded: Boolean
)
