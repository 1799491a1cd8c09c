package ru.talravia.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/** The name a tab has in the route `main/{userId}?tab={tab}`: "feed", "reels", "chats", "search", "profile". */
internal fun mainTabToRouteName(tab: MainTab): String = tab.name.lowercase()

/**
 * The main screen: the content of the selected tab above [MainBottomBar]. [initialTab] is a route
 * name; an unknown one opens the feed. A tab whose screen is not in the build shows an empty
 * content area.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
internal fun MainTabsScaffold(
    currentUserId: String,
    initialTab: String,
    apiBaseUrl: String,
    wsUrl: String,
    publicSiteUrl: String,
    debugToolsEnabled: Boolean,
    onOpenProfile: (String) -> Unit,
    onOpenSettings: () -> Unit,
    onEditProfile: (String) -> Unit,
    onCreatePost: (String) -> Unit,
    onOpenSavedPosts: (String) -> Unit,
    onOpenReel: (String) -> Unit,
    onOpenChat: (String, String) -> Unit,
    onOpenGroupChat: (String) -> Unit,
    onOpenHashtag: (String) -> Unit,
    onOpenMap: () -> Unit,
    onOpenEvent: (String) -> Unit,
    onOpenLiveWatch: (String) -> Unit,
    onOpenStory: (String) -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenLikes: (String) -> Unit,
    onOpenComments: (String) -> Unit,
) {
    var selectedTab by rememberSaveable(initialTab) {
        mutableStateOf(
            MainTab.entries.firstOrNull { mainTabToRouteName(it) == initialTab.trim().lowercase() } ?: MainTab.Feed
        )
    }
    Scaffold(
        bottomBar = {
            MainBottomBar(selectedTab, null, 0) { tab -> selectedTab = tab }
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Each area puts its tab's screen on its own line here once the screen is in the build.
            when (selectedTab) {
                MainTab.Feed -> Unit

                MainTab.Reels -> Unit

                MainTab.Chats -> Unit

                MainTab.Search -> Unit

                MainTab.Profile -> Unit
            }
        }
    }
}
