/*
 * Composes the app's themed navigation graph. The stored theme mode picks dark or light, and a
 * NavHost maps string route patterns with typed arguments onto screen composables that all share
 * one NavHostController. Beside the graph it keeps a local session user id. That id starts as the
 * restored one and is rewritten by session bootstrap, sign-in and social-push handling, and two
 * effects keyed on it react to each change. A call overlay is drawn over the graph in the same
 * Box. The extension at the end builds the content object once per start destination and
 * controller and invokes it on the spot.
 */
package ru.talravia.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendNotificationsApi
import ru.talravia.core.ui.theme.TalraviaTheme

/**
 * Start-time inputs for the graph, fixed at construction, so a different start destination or
 * controller needs a new instance; AppNavHost remembers one per pair of those two values.
 */
internal class MainActivityContent(
    private val restoredUserId: String?,
    private val activity: MainActivity,
    private val initialDestination: String,
    private val forceAuth: Boolean,
    private val hostNavController: NavHostController? = null,
    private val onSessionUserIdChanged: (String) -> Unit = {},
) {
    // As an operator invoke, the instance is called like a composable, `content()`, so one object
    // can carry its constructor values into composition.
    @Composable
    operator fun invoke() {
        // No initial value is passed, so the flow is a StateFlow and its current mode is used on
        // the first frame; each new emission recomposes the theme.
        val themeMode by AppSessionStore.themeModeFlow.collectAsState()
        TalraviaTheme(
            darkTheme = when (themeMode) {
                // System follows the device's dark setting and recomposes when that setting
                // changes, while Light and Dark ignore it.
                AppThemeMode.System -> isSystemInDarkTheme()
                AppThemeMode.Light -> false
                AppThemeMode.Dark -> true
            },
        ) {
            MainActivityNavHost()
        }
    }

    /**
     * The graph inside the theme; [hostNavController] is the activity's controller when it passes one.
     */
    @Composable
    private fun MainActivityNavHost() {
        // A passed controller is used as is, so navigation done by the activity lands in this
        // graph; otherwise a controller is remembered here and lives only as long as this
        // composition.
        val navController = hostNavController ?: rememberNavController()
        // Keyed on restoredUserId, so the local id resets only for a new restored id; sign-in,
        // bootstrap and push callbacks overwrite it in between.
        var currentUserId by remember(restoredUserId) { mutableStateOf(restoredUserId) }
        // Kept as a State object rather than its value, because syncSocialPush below receives the
        // State itself.
        val pendingSocialPush = activity.pendingSocialPushFlow.collectAsState()
        // Remembered without keys, so the endpoints are read once per composition; the overlay and
        // the chat redirect below read BackendEndpoints.active directly instead.
        val endpoints = remember {
            BackendEndpoints.active
        }
        // Keyed on endpoints, which the keyless remember above never replaces, so one
        // notifications API serves this whole composition.
        val notificationsApi = remember(endpoints) {
            BackendNotificationsApi(endpoints, false)
        }
        // Relaunches whenever currentUserId changes. If the bootstrap callback writes a different
        // id, the effect restarts once with it. Writing the same id does not restart it, because
        // the default mutableStateOf policy ignores equal values.
        LaunchedEffect(currentUserId, endpoints) {
            activity.bootstrapSession(notificationsApi) { value -> currentUserId = value }
        }

        // Later children are drawn on top: the graph first, then the call overlay, and the push
        // effect adds nothing visible.
        Box(modifier = Modifier.fillMaxSize()) {
            // initialDestination only sets where the graph starts; later navigation goes through
            // navController.
            NavHost(navController = navController, startDestination = initialDestination) {
                composable("bootstrap") {
                    BootstrapScreen(activity, navController)
                }

                // The sign-in callback sets the local id first, which restarts both effects keyed
                // on currentUserId, then reports the id to the activity.
                composable("auth") {
                    AuthScreen(
                        restoredUserId = restoredUserId,
                        activity = activity,
                        onSignedIn = { userId ->
                            currentUserId = userId
                            onSessionUserIdChanged(userId)
                        },
                        navController = navController,
                        forceAuth = forceAuth
                    )
                }

                // tab is an optional query argument, so "main/42" opens with tab "feed" and
                // "main/42?tab=map" with "map"; userId is a required path segment.
                composable(
                    route = "main/{userId}?tab={tab}",
                    arguments = listOf(
                        navArgument("userId") { type = NavType.StringType },
                        navArgument("tab") {
                            type = NavType.StringType
                            defaultValue = "feed"
                        }
                    )
                ) {
                    MainScreen(navController = navController)
                }

                composable(
                    route = "profile/edit/{userId}",
                    arguments = listOf(navArgument("userId") { type = NavType.StringType })
                ) {
                    EditProfileScreen(navController = navController)
                }

                // Every argument after userId is optional. "create/42" yields mode "post", source
                // "" and showOnMap false, while "create/42?showOnMap=true" is parsed as a boolean
                // true.
                composable(
                    route = "create/{userId}?mode={mode}&source={source}&showOnMap={showOnMap}",
                    arguments = listOf(
                        navArgument("userId") { type = NavType.StringType },
                        navArgument("mode") {
                            type = NavType.StringType
                            defaultValue = "post"
                        },
                        navArgument("source") {
                            type = NavType.StringType
                            defaultValue = ""
                        },
                        navArgument("showOnMap") {
                            type = NavType.BoolType
                            defaultValue = false
                        }
                    )
                ) {
                    CreatePostScreen(navController = navController)
                }

                composable(
                    route = "feed/{userId}",
                    arguments = listOf(navArgument("userId") { type = NavType.StringType })
                ) {
                    FeedScreen(navController = navController)
                }

                composable(
                    route = "notifications/{userId}",
                    arguments = listOf(navArgument("userId") { type = NavType.StringType })
                ) {
                    NotificationsScreen(navController = navController)
                }

                composable(
                    route = "follow-requests/{userId}",
                    arguments = listOf(navArgument("userId") { type = NavType.StringType })
                ) {
                    FollowRequestsScreen(navController = navController)
                }

                // Likes and comments share the "post/{viewerUserId}/" prefix and differ only in
                // the literal segment before postId.
                composable(
                    route = "post/{viewerUserId}/likes/{postId}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType },
                        navArgument("postId") { type = NavType.StringType }
                    )
                ) {
                    PostLikesScreen(navController = navController)
                }

                composable(
                    route = "post/{viewerUserId}/comments/{postId}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType },
                        navArgument("postId") { type = NavType.StringType }
                    )
                ) {
                    PostCommentsScreen(navController = navController)
                }

                composable(
                    route = "hashtag/{viewerUserId}/{hashtag}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType },
                        navArgument("hashtag") { type = NavType.StringType }
                    )
                ) {
                    HashtagScreen(navController = navController)
                }

                composable(
                    route = "map/{viewerUserId}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType }
                    )
                ) {
                    MapScreen(navController = navController)
                }

                composable(
                    route = "event/{viewerUserId}/{eventId}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType },
                        navArgument("eventId") { type = NavType.StringType }
                    )
                ) {
                    EventScreen(navController = navController)
                }

                // The coordinates are typed as strings, so the route does no numeric parsing, and
                // an absent lat or lng arrives as an empty string rather than a number.
                composable(
                    route = "live/preview/{viewerUserId}?title={title}&surface={surface}&lat={lat}&lng={lng}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType },
                        navArgument("title") {
                            type = NavType.StringType
                            defaultValue = ""
                        },
                        navArgument("surface") {
                            type = NavType.StringType
                            defaultValue = "profile"
                        },
                        navArgument("lat") {
                            type = NavType.StringType
                            defaultValue = ""
                        },
                        navArgument("lng") {
                            type = NavType.StringType
                            defaultValue = ""
                        }
                    )
                ) {
                    LivePreviewScreen(navController = navController)
                }

                composable(
                    route = "live/host/{viewerUserId}/{streamId}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType },
                        navArgument("streamId") { type = NavType.StringType }
                    )
                ) {
                    LiveHostScreen(navController = navController)
                }

                composable(
                    route = "live/watch/{viewerUserId}/{streamId}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType },
                        navArgument("streamId") { type = NavType.StringType }
                    )
                ) {
                    LiveWatchScreen(navController = navController)
                }

                // This is the only profile route without arguments.
                composable("profile/settings") {
                    SettingsScreen(navController = navController)
                }

                composable(
                    route = "saved/posts/{userId}",
                    arguments = listOf(navArgument("userId") { type = NavType.StringType })
                ) {
                    SavedPostsScreen(navController = navController)
                }

                // All three ids are required path segments, so a link missing any of them does not
                // match this route.
                composable(
                    route = "chat/private/{currentUserId}/{chatId}/{peerUserId}",
                    arguments = listOf(
                        navArgument("currentUserId") { type = NavType.StringType },
                        navArgument("chatId") { type = NavType.StringType },
                        navArgument("peerUserId") { type = NavType.StringType }
                    )
                ) {
                    PrivateChatScreen(navController = navController)
                }

                // A "message" push names only the sender: the chat id is resolved as the profile's
                // "Написать" does, and the private chat takes this entry's place.
                composable(
                    route = "$CHAT_ROUTE/{currentUserId}?$CHAT_PEER_ARG={$CHAT_PEER_ARG}",
                    arguments = listOf(
                        navArgument("currentUserId") { type = NavType.StringType },
                        navArgument(CHAT_PEER_ARG) {
                            type = NavType.StringType
                            defaultValue = ""
                        }
                    )
                ) { entry ->
                    val userId = entry.arguments?.getString("currentUserId").orEmpty()
                    // A missing peer argument falls back to its empty default, and missing
                    // arguments become "" through orEmpty rather than null.
                    val peerUserId = entry.arguments?.getString(CHAT_PEER_ARG).orEmpty()
                    // Keyed on both ids, so the lookup runs once per pair while this entry is
                    // composed; the entry itself draws nothing.
                    LaunchedEffect(userId, peerUserId) {
                        // Runs inside the effect's coroutine, with a chats API built on the
                        // endpoints active at that moment.
                        val chatId = resolvePrivateChatId(userId, BackendChatsApi(BackendEndpoints.active, false), peerUserId)
                        // The inclusive popUpTo removes this redirect entry, so Back from the
                        // private chat returns to whatever was below it instead of re-running the
                        // lookup.
                        navController.navigate("chat/private/$userId/$chatId/$peerUserId") {
                            popUpTo(entry.destination.id) { inclusive = true }
                        }
                    }
                }

                composable(
                    route = "chat/group/{currentUserId}/{chatId}",
                    arguments = listOf(
                        navArgument("currentUserId") { type = NavType.StringType },
                        navArgument("chatId") { type = NavType.StringType }
                    )
                ) {
                    GroupChatScreen(navController = navController)
                }

                // This route has two path segments, viewer then username, while the route below
                // has only a username; the segment count keeps them apart.
                composable(
                    route = "profile/{viewerUserId}/{username}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType },
                        navArgument("username") { type = NavType.StringType }
                    )
                ) {
                    ProfileScreen(navController = navController)
                }

                // Публичные app links /u/{username}: canonical Android-путь один, а домены-алиасы
                // и www-варианты поднимаются до него через deepLinks без изменения пути.
                composable(
                    route = "profile/{username}",
                    arguments = listOf(navArgument("username") { type = NavType.StringType }),
                    deepLinks = listOf(
                        navDeepLink { uriPattern = "https://site-one.example/u/{username}" },
                        navDeepLink { uriPattern = "https://www.site-one.example/u/{username}" },
                        navDeepLink { uriPattern = "https://site-two.example/u/{username}" },
                        navDeepLink { uriPattern = "https://www.site-two.example/u/{username}" }
                    )
                ) {
                    // This screen is reached both by in-app navigation to "profile/{username}" and
                    // by the web links listed above, which fill the same username argument.
                    UsernameProfileScreen(navController = navController)
                }

                composable(
                    route = "story/{viewerUserId}/{storyId}",
                    arguments = listOf(
                        navArgument("viewerUserId") { type = NavType.StringType },
                        navArgument("storyId") { type = NavType.StringType }
                    )
                ) {
                    StoryScreen(navController = navController)
                }

                // Публичные app links /reel/{reelId}: canonical Android-путь один, а домены-
                // алиасы и www-варианты поднимаются до него через deepLinks без изменения пути.
                composable(
                    route = "reel/{reelId}",
                    arguments = listOf(navArgument("reelId") { type = NavType.StringType }),
                    deepLinks = listOf(
                        navDeepLink { uriPattern = "https://site-one.example/reel/{reelId}" },
                        navDeepLink { uriPattern = "https://www.site-one.example/reel/{reelId}" },
                        navDeepLink { uriPattern = "https://site-two.example/reel/{reelId}" },
                        navDeepLink { uriPattern = "https://www.site-two.example/reel/{reelId}" }
                    )
                ) {
                    // ReelScreen is the only screen here besides bootstrap and auth that receives
                    // the activity itself.
                    ReelScreen(activity = activity, navController = navController)
                }
            }

            // The three URLs are read from BackendEndpoints.active on each recomposition of this
            // Box, not from the remembered endpoints above.
            GlobalCallOverlayHost(
                restBaseUrl = BackendEndpoints.active.apiBaseUrl,
                liveWsUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
                publicSiteBaseUrl = BackendEndpoints.active.publicWebBaseUrl,
                authEnabled = false
            )

            // The guard overlay is drawn once, by MainActivity over AppNavHost with the build's version;
            // this call stands for the same overlay.
            // // readCurrentUser reads AppSessionStore on each call rather than the currentUserId
            // // state here. The two can differ until bootstrapSession or a sign-in updates the
            // // store.
            // activity.GlobalAppGuardOverlay(
            //     endpoints = endpoints,
            //     authEnabled = false,
            //     currentAppVersion = "3.0.1",
            //     currentAppCode = 5,
            //     readCurrentUser = { AppSessionStore.resolveCurrentUserId(activity) },
            //     openUrl = { url -> activity.openExternalUrl(url) },
            //     signOutLocal = { activity.forceSignOutBlockedAccount() }
            // )

            val pendingSocialPushPayload = pendingSocialPush.value
            // Relaunches when the pending payload or the session id changes. The State is passed
            // rather than the payload so syncSocialPush can read the latest value. If its callback
            // writes a new id, this effect and the bootstrap effect restart.
            LaunchedEffect(pendingSocialPushPayload, currentUserId) {
                activity.syncSocialPush(navController, pendingSocialPush, currentUserId) { value -> currentUserId = value }
            }
        }
    }
}

/**
 * The app's one graph as MainActivity composes it: [MainActivityContent] on the activity's nav
 * controller, so pushes the activity routes land in the same NavHost. The graph keeps its own
 * session id from the restored one and reports a sign-in through [onSessionUserIdChanged].
 * [onSignedOut] has no caller in the graph: each sign-out (blocked account, deleted account)
 * clears the stored session and relaunches the activity.
 */
@Composable
internal fun MainActivity.AppNavHost(
    startDestination: String,
    navController: NavHostController,
    backendEndpoints: BackendEndpoints,
    currentUserIdOverride: String,
    onSessionUserIdChanged: (String) -> Unit,
    onSignedOut: () -> Unit,
) {
    // Built once per start: the graph's values are the ones the activity started with.
    remember(startDestination, navController) {
        // A blank override, such as "" or spaces, falls back to resolveRestorableUserId().
        // forceAuth is read from the store once, here, and the remembered instance is invoked at
        // once by the trailing call.
        MainActivityContent(
            restoredUserId = currentUserIdOverride.ifBlank { resolveRestorableUserId() },
            activity = this,
            initialDestination = startDestination,
            forceAuth = AppSessionStore.shouldForceAuth(this),
            hostNavController = navController,
            onSessionUserIdChanged = onSessionUserIdChanged,
        )
    }()
}
