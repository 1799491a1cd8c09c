package ru.talravia.app

/**
 * Declaration order fixes ordinals, so reordering these entries changes their ordinal values.
 */
private enum class ProfileRelationTab {
    Followers,
    Following
}
