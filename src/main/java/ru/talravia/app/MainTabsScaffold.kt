/*
 * Holds which main tab is selected and shows that tab's screen inside a Scaffold whose bottom bar
 * switches tabs. The selection is saved across recreation and is keyed on initialTab, so a new
 * initialTab resets it. Navigation callbacks are handed down to the tab screens, and the search
 * tab's post taps are kept in a local sheet state shown over the content. Each screen gets the
 * URLs passed in or BackendEndpoints.active, depending on the tab.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import ru.talravia.core.network.BackendEndpoints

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
    onOpenLiveHost: (String) -> Unit,
    onOpenStory: (String) -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenLikes: (String) -> Unit,
    onOpenComments: (String) -> Unit,
) {
    // Keying on initialTab means a changed route argument resets the selection, while recreation
    // keeps the tab the user picked.
    var selectedTab by rememberSaveable(initialTab) {
        // The name is trimmed and lowercased before matching, so " Reels " opens MainTab.Reels and
        // an unknown name opens the feed.
        mutableStateOf(
            MainTab.entries.firstOrNull { mainTabToRouteName(it) == initialTab.trim().lowercase() } ?: MainTab.Feed
        )
    }
    // Plain remember here, so an open sheet does not survive recreation, unlike the selected tab.
    var searchPostsSheet by remember { mutableStateOf<OpenPostsSheetState?>(null) }
    // The bottom bar gets no avatar URL (null), and the unread count is recomputed for the current
    // user and tab.
    Scaffold(
        bottomBar = {
            MainBottomBar(selectedTab, null, rememberUnreadChatsCount(currentUserId, selectedTab)) { tab -> selectedTab = tab }
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Each area puts its tab's screen on its own line here once the screen is in the build.
            when (selectedTab) {
                // The feed and the posts sheet use BackendEndpoints.active rather than the URLs
                // passed in.
                MainTab.Feed -> FeedStubScreen(
                    currentUserId, BackendEndpoints.active, onOpenProfile, onCreatePost, onOpenNotifications,
                    onOpenLikes, onOpenComments, onOpenStory, onOpenLiveWatch, onOpenLiveHost,
                )

                // The reels hub gets the URLs passed in and only the profile, chat, likes and
                // comments callbacks.
                MainTab.Reels -> ReelsHubScreen(
                    currentUserId = currentUserId,
                    apiBaseUrl = apiBaseUrl,
                    wsUrl = wsUrl,
                    publicSiteUrl = publicSiteUrl,
                    onOpenProfile = onOpenProfile,
                    onOpenChat = onOpenChat,
                    onOpenLikes = onOpenLikes,
                    onOpenComments = onOpenComments,
                )

                // The chats tab needs only the user id and the two chat callbacks.
                MainTab.Chats -> ChatsStubScreen(currentUserId, onOpenChat, onOpenGroupChat)

                // isTabActive is passed as true, since this branch runs only while Search is
                // selected. A post tap stores the tile's list and index for the sheet below.
                MainTab.Search -> SearchStubScreen(
                    currentUserId, apiBaseUrl, wsUrl, publicSiteUrl, debugToolsEnabled,
                    onOpenProfile, onOpenGroupChat, onOpenHashtag, onOpenMap,
                    isTabActive = true,
                    onOpenReel = onOpenReel,
                    onOpenPost = { posts, index -> searchPostsSheet = OpenPostsSheetState(posts, index) },
                    onOpenPostLikes = onOpenLikes,
                    onOpenPostComments = onOpenComments,
                    onOpenPrivateChat = onOpenChat,
                )

                // The edit-profile and saved-posts callbacks are bound to the current user here,
                // so the profile screen calls them with no arguments.
                MainTab.Profile -> ProfileStubScreen(
                    currentUserId = currentUserId,
                    baseUrl = apiBaseUrl,
                    wsBaseUrl = wsUrl,
                    deepLinkDomain = publicSiteUrl,
                    isDebug = debugToolsEnabled,
                    onOpenEditProfile = { onEditProfile(currentUserId) },
                    onOpenSavedPosts = { onOpenSavedPosts(currentUserId) },
                    onOpenOwnProfileSettings = onOpenSettings,
                    onOpenCreate = onCreatePost,
                    onOpenUserProfile = onOpenProfile,
                    onOpenStory = onOpenStory,
                    onOpenReel = onOpenReel,
                    onOpenPostComments = onOpenComments,
                    onOpenEvent = onOpenEvent,
                    onOpenPostLikes = onOpenLikes,
                    onOpenPrivateChat = onOpenChat,
                )
            }
            // A search tile's post opens in the posts sheet over the search tab, at that post.
            searchPostsSheet?.takeIf { selectedTab == MainTab.Search }?.let { sheet ->
                PostsListOverlayStubScreen(
                    sheet, currentUserId, BackendEndpoints.active, { searchPostsSheet = null }, onOpenProfile, onOpenLikes, onOpenComments,
                )
            }
        }
    }
}
