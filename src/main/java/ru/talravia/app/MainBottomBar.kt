/*
 * Draws a Material navigation bar with one item per entry of MainTab, highlights the selected one
 * and reports taps through onTabSelected.
 */
package ru.talravia.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.luminance

/**
 * The bottom bar of the main tabs: one item per [MainTab], drawn by [MainBottomBarTabContent].
 */
@Composable
internal fun MainBottomBar(
    selectedTab: MainTab,
    currentAvatarUrl: String?,
    chatsBadgeCount: Int,
    onTabSelected: (MainTab) -> Unit,
) {
    // A background luminance below 0.5 counts as a dark theme, and the tab content is told to draw
    // in the dark style.
    val isDarkStyle = MaterialTheme.colorScheme.background.luminance() < 0.5f
    NavigationBar {
        MainTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = tab == selectedTab,
                onClick = { onTabSelected(tab) },
                icon = { MainBottomBarTabContent(tab, chatsBadgeCount, currentAvatarUrl, isDarkStyle)() },
                label = { Text(text = iosL10n(tab.titleKey)) },
            )
        }
    }
}
