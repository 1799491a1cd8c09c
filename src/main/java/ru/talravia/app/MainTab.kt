/*
 * Lists the main navigation tabs, each pairing a title key with an outlined Material icon.
 */
package ru.talravia.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets each tab's ordinal, and every titleKey here matches its constant's name.
 */
internal enum class MainTab(val titleKey: String, val icon: ImageVector) {
    Feed("Feed", Icons.Outlined.Home),
    Reels("Reels", Icons.Outlined.SmartDisplay),
    Chats("Chats", Icons.Outlined.ChatBubbleOutline),
    Search("Search", Icons.Outlined.Search),
    Profile("Profile", Icons.Outlined.PersonOutline),
}
