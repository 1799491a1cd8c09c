/*
 * Declares the main screen tabs, each pairing a display title, an outlined Material icon and a
 * route name string; declaration order fixes each tab's ordinal and its place in entries.
 */
package ru.talravia.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.ui.graphics.vector.ImageVector

internal enum class SearchMapMainTab(
    val title: String,
    val icon: ImageVector,
    val routeName: String
) {
    /**
     * The titles are fixed literals here rather than resources, so renaming a tab means editing
     * these arguments.
     */
    Feed("Лента", Icons.Outlined.Home, "feed"),
    Reels("Рилсы", Icons.Outlined.SmartDisplay, "reels"),
    Chats("Чаты", Icons.Outlined.ChatBubbleOutline, "chats"),
    Search("Поиск", Icons.Outlined.Search, "search"),
    Profile("Профиль", Icons.Outlined.PersonOutline, "profile")
}
