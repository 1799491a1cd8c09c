/*
 * Hosts the whole Compose UI. At creation it restores a user id from AppSessionStore and the
 * Firebase session, and picks either the auth route or the main feed route as the start
 * destination. Social push payloads arrive from the launch intent or onNewIntent into
 * pendingSocialPushFlow, and an effect turns a message push into navigation to the chat route and
 * then clears the flow. An overlay above the nav host polls the backend for a version policy every
 * minute and for the account's blocked flag every three seconds, and shows a ban screen, a forced
 * update screen or a dismissible banner. Session changes, sign-out and the forced sign-out of a
 * blocked account all go through AppSessionStore, which later restores read.
 */
package ru.talravia.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject
import ru.talravia.core.network.AppVersionPolicy
import ru.talravia.core.network.BackendAppApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.normalizeUrl

/**
 * Основной Activity приложения.
 */
class MainActivity : ComponentActivity() {
    /**
     * Holds the latest push payload not yet acted on; null means nothing is pending. It is written
     * by onCreate, onNewIntent and the sign-out paths, and the Compose effect sets it back to null
     * once the push is handled or rejected.
     */
    internal val pendingSocialPushFlow = MutableStateFlow<SocialPushPayload?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removing fullscreen and letting the decor fit system windows makes content lay out below
        // the status and navigation bars instead of under them.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // This is true only when the night bit of the UI mode is set, and light bar icons are then
        // turned off so they contrast with the dark bars.
        val nightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        insetsController.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        insetsController.isAppearanceLightStatusBars = !nightMode
        insetsController.isAppearanceLightNavigationBars = !nightMode

        val appContext = this
        // Hydrate must run before resolveRestorableUserId, because that call reads the current
        // user id from the store.
        AppSessionStore.hydrate(appContext)
        val cachedUserId = resolveRestorableUserId()
        val forceAuth = AppSessionStore.shouldForceAuth(appContext)

        // An empty restorable id or a forced-auth flag sends the user to auth. Otherwise, for id
        // abc, the start route is main/abc?tab=feed.
        val startDestination = if (forceAuth || cachedUserId.isEmpty()) {
            "auth"
        } else {
            "main/$cachedUserId?tab=feed"
        }
        // On a cold start from a notification the payload is in the launch intent; storing it
        // before setContent lets the effect see it on the first composition.
        pendingSocialPushFlow.value = intent?.readSocialPushPayload()
        requestNotificationPermissionIfNeeded()
        // Token sync uses the id resolved here, not any id chosen later in the session.
        initializeFirebaseMessagingIfConfigured(cachedUserId)

        setContent {
            // The endpoint list is split on commas, trimmed, stripped of empty entries, normalized
            // and rejoined, and the default primary endpoint is used when nothing remains. For
            // example " a , ,b" keeps two normalized entries. The built value is also assigned to
            // BackendEndpoints.active.
            val backendEndpoints = remember {
                BackendEndpoints.fromRaw(
                    BuildConfig.TALRAVIA_BACKEND_ENDPOINTS.ifBlank {
                        BackendEndpoints.DEFAULT_PRIMARY_ENDPOINT
                    }.let { raw ->
                        raw.split(',')
                            .mapNotNull { entry -> entry.trim().takeIf { it.isNotEmpty() }?.normalizeUrl() }
                            .joinToString(",")
                            .ifBlank { BackendEndpoints.DEFAULT_PRIMARY_ENDPOINT }
                    }
                ).also { BackendEndpoints.active = it }
            }
            // The repository is recreated only when the endpoints instance changes, which with the
            // remember above happens only on a fresh composition.
            val repository = remember(backendEndpoints) {
                SessionImageRepository(
                    backendEndpoints = backendEndpoints,
                    debug = BuildConfig.DEBUG
                )
            }
            var currentUserId by remember { mutableStateOf(cachedUserId) }
            // Starts true when auth was forced, so the chat effect and the overlay see no user
            // until the nav host reports a session id.
            var isLocalSessionCleared by remember { mutableStateOf(forceAuth) }

            talravia.ui.SessionProfileProvider(repository = repository) {
                androidx.compose.material3.MaterialTheme(
                    colorScheme = if (androidx.compose.foundation.isSystemInDarkTheme()) {
                        androidx.compose.material3.darkColorScheme(
                            primary = androidx.compose.ui.graphics.Color(0xFFFF4B4B),
                            onPrimary = androidx.compose.ui.graphics.Color.White,
                            surface = androidx.compose.ui.graphics.Color(0xFF1E1E1E),
                            background = androidx.compose.ui.graphics.Color(0xFF0A0A0A),
                            onBackground = androidx.compose.ui.graphics.Color.White,
                            onSurfaceVariant = androidx.compose.ui.graphics.Color(0xFFBEBEBE)
                        )
                    } else {
                        androidx.compose.material3.lightColorScheme(
                            primary = androidx.compose.ui.graphics.Color(0xFFFF4B4B),
                            onPrimary = androidx.compose.ui.graphics.Color.White,
                            surface = androidx.compose.ui.graphics.Color.White,
                            background = androidx.compose.ui.graphics.Color(0xFFF4F4F4),
                            onBackground = androidx.compose.ui.graphics.Color(0xFF121212),
                            onSurfaceVariant = androidx.compose.ui.graphics.Color(0xFF666666)
                        )
                    }
                ) {
                    val navController = androidx.navigation.compose.rememberNavController()
                    val pendingSocialPush = pendingSocialPushFlow.collectAsState().value
                    // This is recomputed on each recomposition. A cleared session gives the nav
                    // host an empty id, and a blank remembered id falls back to a fresh restore,
                    // which can persist the Firebase id as a side effect.
                    val resolvedCurrentUserId = if (isLocalSessionCleared) "" else {
                        currentUserId.ifBlank { resolveRestorableUserId() }
                    }
                    // Restarts whenever a new payload arrives or the cleared flag changes.
                    // Non-message pushes and pushes without a sender are dropped, but a message
                    // push is left pending while no user can be resolved, so a later key change
                    // retries it.
                    LaunchedEffect(pendingSocialPush, isLocalSessionCleared) {
                        if (isLocalSessionCleared || pendingSocialPush == null) {
                            return@LaunchedEffect
                        }
                        val pushType = pendingSocialPush.type.trim().lowercase()
                        val pushSenderId = pendingSocialPush.senderUserId.trim()
                        if (pushType != "message" || pushSenderId.isBlank()) {
                            pendingSocialPushFlow.value = null
                            return@LaunchedEffect
                        }
                        // The restore from the store and Firebase is tried first, and the raw
                        // Firebase uid is only the fallback.
                        val activeUserId = resolveRestorableUserId().ifEmpty {
                            FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
                        }
                        if (activeUserId.isBlank()) {
                            return@LaunchedEffect
                        }
                        currentUserId = activeUserId
                        // For user u1 and sender s2 the route is CHAT_ROUTE/u1?CHAT_PEER_ARG=s2.
                        // launchSingleTop keeps a second copy from stacking when that destination
                        // is already on top.
                        navController.navigate("$CHAT_ROUTE/$activeUserId?$CHAT_PEER_ARG=$pushSenderId") {
                            launchSingleTop = true
                        }
                        // The flow is cleared only after navigating, so an early return above
                        // keeps the push for a retry.
                        pendingSocialPushFlow.value = null
                    }

                    androidx.compose.foundation.layout.Box {
                        // A reported session id clears the cleared flag and stores and persists
                        // the trimmed id. Sign-out marks the session cleared and drops any pending
                        // push, so a push that arrived earlier cannot open a chat once the user is
                        // gone.
                        AppNavHost(
                            startDestination = startDestination,
                            navController = navController,
                            backendEndpoints = backendEndpoints,
                            currentUserIdOverride = resolvedCurrentUserId,
                            onSessionUserIdChanged = { userId ->
                                isLocalSessionCleared = false
                                currentUserId = userId.trim()
                                AppSessionStore.persistCurrentUserId(appContext, userId)
                            },
                            onSignedOut = {
                                isLocalSessionCleared = true
                                currentUserId = ""
                                pendingSocialPushFlow.value = null
                            }
                        )
                        // Placed after the nav host in the same Box so its screens draw over it.
                        // The user id is passed as a lambda so the polling loop reads the current
                        // value rather than the one from the first composition.
                        GlobalAppGuardOverlay(
                            endpoints = backendEndpoints,
                            debug = BuildConfig.DEBUG,
                            currentVersionName = BuildConfig.VERSION_NAME,
                            buildNumber = BuildConfig.VERSION_CODE,
                            currentUserId = { resolvedCurrentUserId.ifBlank { resolveRestorableUserId() } },
                            openUrl = { url -> openExternalUrl(url) },
                            onBannedClick = { forceSignOutBlockedAccount() }
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Presence follows visibility: foreground is reported in onStart and background in onStop,
        // not at creation or destruction.
        AppPresenceHeartbeat.onAppForeground(applicationContext)
    }

    override fun onStop() {
        // Background is reported before super.onStop, while the activity is still in its stopping
        // state.
        AppPresenceHeartbeat.onAppBackground(applicationContext, true)
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this one. A null payload also replaces any
        // pending one in the flow.
        setIntent(intent)
        pendingSocialPushFlow.value = intent.readSocialPushPayload()
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions return
        // without asking, and a grant already held needs no request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) return
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            REQ_POST_NOTIFICATIONS
        )
    }

    internal fun initializeFirebaseMessagingIfConfigured(cachedUserId: String) {
        // initializeApp is called first so getApps shows whether a Firebase configuration was
        // found; an empty list means FCM setup is skipped.
        FirebaseApp.initializeApp(this)
        if (FirebaseApp.getApps(this).isEmpty()) {
            Log.w("TALRAVIA", "Firebase not configured yet; skipping FCM init")
            return
        }
        // The token arrives asynchronously; failed fetches are logged and blank tokens ignored
        // before syncing.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("TALRAVIA", "FCM token fetch failed", task.exception)
                return@addOnCompleteListener
            }
            val token = task.result.orEmpty()
            if (token.isBlank()) {
                return@addOnCompleteListener
            }
            Log.d("TALRAVIA", "FCM token ready")
            // The sync uses the id captured in onCreate even if the session changes before the
            // token is ready.
            PushTokenRegistrar.syncFcmToken(applicationContext, token = token, userIdOverride = cachedUserId)
        }
    }

    internal fun openExternalUrl(rawUrl: String) {
        val url = rawUrl.trim()
        if (url.isEmpty()) return
        // Blank input is ignored. A startActivity failure, such as no app able to handle the URI,
        // is caught and only logged.
        runCatching {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    // NEW_TASK lets the viewer open in its own task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }.onFailure { error ->
            Log.w("TALRAVIA", "Cannot open update URL: $url", error)
        }
    }

    internal fun forceSignOutBlockedAccount() {
        // The id must be read before clearCurrentUser wipes it, so its device-account entry can
        // still be removed.
        val activeUserId = AppSessionStore.resolveCurrentUserId(this).trim()
        // A Firebase sign-out failure is only logged, so the local cleanup below still runs.
        runCatching {
            FirebaseApp.initializeApp(this)
            if (FirebaseApp.getApps(this).isNotEmpty()) {
                FirebaseAuth.getInstance().signOut()
            }
        }.onFailure { error ->
            Log.w("TALRAVIA", "Failed to sign out blocked account", error)
        }
        if (activeUserId.isNotEmpty()) {
            removeDeviceAccount(activeUserId)
        }
        AppSessionStore.clearCurrentUser(this)
        // Force-auth is set before the relaunch so the next onCreate starts at the auth route,
        // whatever Firebase still reports.
        AppSessionStore.setForceAuth(this, true)
        pendingSocialPushFlow.value = null
        relaunchMainActivity()
    }

    private fun removeDeviceAccount(userId: String) {
        val targetUserId = userId.trim()
        if (targetUserId.isEmpty()) return
        val prefs = getSharedPreferences(PROFILE_SETTINGS_PREFS, MODE_PRIVATE)
        val raw = prefs.getString(DEVICE_ACCOUNTS_KEY, "[]").orEmpty()
        val next = JSONArray()
        // The stored array is rebuilt without entries whose trimmed userId equals the target.
        // Items that are not objects are dropped, and kept entries are rewritten with only userId,
        // username and avatarUrl. If the stored text cannot be parsed, next stays empty and an
        // empty array is written back.
        runCatching {
            val source = JSONArray(raw)
            for (index in 0 until source.length()) {
                val item = source.optJSONObject(index) ?: continue
                val itemUserId = item.optString("userId").trim()
                if (itemUserId == targetUserId) continue
                next.put(
                    JSONObject()
                        .put("userId", itemUserId)
                        .put("username", item.optString("username"))
                        .put("avatarUrl", item.optString("avatarUrl"))
                )
            }
        }
        // apply writes asynchronously, so the relaunch that follows does not wait for the disk
        // write.
        prefs.edit().putString(DEVICE_ACCOUNTS_KEY, next.toString()).apply()
    }

    private fun relaunchMainActivity() {
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK finishes the current task, so the new instance
            // starts fresh and rereads the cleared session store.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(launchIntent)
    }

    @Composable
    internal fun GlobalAppGuardOverlay(
        endpoints: BackendEndpoints,
        debug: Boolean,
        currentVersionName: String,
        buildNumber: Int,
        currentUserId: () -> String,
        openUrl: (String) -> Unit,
        onBannedClick: () -> Unit
    ) {
        // The API clients are rebuilt only when the endpoints or the debug flag change.
        val appApi = remember(endpoints, debug) { BackendAppApi(backendEndpoints = endpoints, debug = debug) }
        val userApi = remember(endpoints, debug) { BackendUserApi(endpoints = endpoints, logOutgoingRequests = debug) }
        var forcePolicy by remember { mutableStateOf<AppVersionPolicy?>(null) }
        var optionalPolicy by remember { mutableStateOf<AppVersionPolicy?>(null) }
        var blocked by remember { mutableStateOf(false) }
        // rememberUpdatedState lets the blocked poll read the newest lambda without restarting the
        // loop.
        val latestCurrentUserId by rememberUpdatedState(currentUserId)

        // A fetch runs once a minute, and a failed fetch leaves both policies as they were. A
        // forced policy hides the banner; otherwise the banner shows only when an update is
        // available and this exact latest version and build were not dismissed.
        LaunchedEffect(appApi, currentVersionName, buildNumber) {
            while (true) {
                val policy = runCatching { appApi.fetchVersionPolicy() }.getOrNull()
                if (policy != null) {
                    if (isForceUpdateRequired(policy, currentVersionName, buildNumber)) {
                        forcePolicy = policy
                        optionalPolicy = null
                    } else {
                        forcePolicy = null
                        optionalPolicy = policy.takeIf {
                            isOptionalUpdateAvailable(it, currentVersionName, buildNumber) &&
                                !isOptionalUpdateDismissed(it)
                        }
                    }
                }
                delay(APP_VERSION_POLICY_POLL_MS)
            }
        }

        // Runs every three seconds. No user means not blocked, and a failed request keeps the
        // previous value through getOrDefault(blocked).
        LaunchedEffect(userApi) {
            while (true) {
                val activeUserId = latestCurrentUserId().trim()
                blocked = if (activeUserId.isEmpty()) {
                    false
                } else {
                    runCatching { userApi.isUserBlocked(activeUserId) }.getOrDefault(blocked)
                }
                delay(BANNED_ACCOUNT_POLL_MS)
            }
        }

        when {
            // Precedence is blocked, then forced update, then the optional banner; with none set,
            // nothing is drawn over the nav host.
            blocked -> BannedAccountScreen(onBannedClick = onBannedClick)
            forcePolicy != null -> ForceUpdateScreen(
                policy = forcePolicy!!,
                onUpdate = { openUrl(forcePolicy?.updateUrl ?: return@ForceUpdateScreen) }
            )
            optionalPolicy != null -> SoftUpdateBanner(
                policy = optionalPolicy!!,
                onUpdate = { openUrl(optionalPolicy?.updateUrl ?: return@SoftUpdateBanner) },
                onDismiss = {
                    optionalPolicy?.let(::dismissOptionalUpdate)
                    optionalPolicy = null
                }
            )
        }
    }

    @Composable
    private fun SoftUpdateBanner(
        policy: AppVersionPolicy,
        onUpdate: () -> Unit,
        onDismiss: () -> Unit
    ) {
        // The banner is pinned to the top under the status bar inset, and the nav host below stays
        // visible around it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(androidx.compose.ui.graphics.Color(0xFF0F1720).copy(alpha = 0.96f))
                    .padding(horizontal = 16.dp, vertical = 16.dp)
            ) {
                // A blank title or message from the policy falls back to built-in text.
                Text(
                    text = policy.title.ifBlank { "Доступно обновление TALRAVIA" },
                    color = androidx.compose.ui.graphics.Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = policy.message.ifBlank { "Доступна новая версия приложения." },
                    modifier = Modifier.padding(top = 8.dp),
                    color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.84f),
                    fontSize = 14.sp
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 14.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(onClick = onDismiss) {
                        Text(text = "Позже")
                    }
                    Button(
                        onClick = onUpdate,
                        enabled = !policy.updateUrl.isNullOrBlank(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = androidx.compose.ui.graphics.Color(0xFF0A84FF),
                            contentColor = androidx.compose.ui.graphics.Color.White
                        )
                    ) {
                        Text(text = "Обновить")
                    }
                }
            }
        }
    }

    @Composable
    private fun ForceUpdateScreen(
        policy: AppVersionPolicy,
        onUpdate: () -> Unit
    ) {
        // The forced screen fills the window with an opaque background and offers no dismiss
        // action, so the app below cannot be reached.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(androidx.compose.ui.graphics.Color(0xFF0A0F14)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 18.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(androidx.compose.ui.graphics.Color.White.copy(alpha = 0.06f))
                    .padding(horizontal = 18.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Title and message are shown exactly as the policy gives them, with no fallback
                // text.
                Text(
                    text = policy.title,
                    color = androidx.compose.ui.graphics.Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = policy.message,
                    modifier = Modifier.padding(top = 12.dp, bottom = 20.dp),
                    color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.86f),
                    fontSize = 17.sp,
                    textAlign = TextAlign.Center
                )
                Button(
                    onClick = onUpdate,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !policy.updateUrl.isNullOrBlank(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = androidx.compose.ui.graphics.Color(0xFF0A84FF),
                        contentColor = androidx.compose.ui.graphics.Color.White
                    )
                ) {
                    Text(text = "Обновить")
                }
            }
        }
    }

    @Composable
    private fun BannedAccountScreen(onBannedClick: () -> Unit) {
        // The theme background fills the whole window, so the ban screen hides the app beneath it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Ваш аккаунт заблокирован",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "Ваш профиль TALRAVIA заблокирован модерацией. Если это ошибка, обратитесь в поддержку.",
                    modifier = Modifier.padding(top = 16.dp, bottom = 24.dp),
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.72f),
                    fontSize = 17.sp,
                    textAlign = TextAlign.Center
                )
                Button(
                    onClick = onBannedClick,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = false,
                    shape = RoundedCornerShape(14.dp)
                ) {
                    Text(text = "Вы точно ничего не нарушали?")
                }
            }
        }
    }

    /**
     * This needs the forceUpdate flag and a non-blank version name. Current 1.2 against minimum
     * 1.3 compares to -1 and returns true. At an equal 1.3, build 40 below minimum 41 returns
     * true. At 1.4 the result is false whatever the build.
     */
    internal fun isForceUpdateRequired(
        policy: AppVersionPolicy,
        currentVersionName: String,
        currentBuildNumber: Int
    ): Boolean {
        if (!policy.forceUpdate) return false
        val versionName = currentVersionName.trim()
        if (versionName.isEmpty()) return false
        val comparison = compareVersions(versionName, policy.minSupportedVersion)
        if (comparison < 0) return true
        if (comparison > 0) return false
        return currentBuildNumber < policy.minSupportedBuild
    }

    /**
     * This follows the same rules against latestVersion and latestBuild, without a flag check. For
     * example 2.0 against latest 2.0 with build 7 and latest build 9 returns true.
     */
    internal fun isOptionalUpdateAvailable(
        policy: AppVersionPolicy,
        currentVersionName: String,
        currentBuildNumber: Int
    ): Boolean {
        val versionName = currentVersionName.trim()
        if (versionName.isEmpty()) return false
        val comparison = compareVersions(versionName, policy.latestVersion)
        if (comparison < 0) return true
        if (comparison > 0) return false
        return currentBuildNumber < policy.latestBuild
    }

    internal fun isOptionalUpdateDismissed(policy: AppVersionPolicy): Boolean {
        val prefs = getSharedPreferences(APP_GUARD_PREFS, MODE_PRIVATE)
        val dismissedVersion = prefs.getString(DISMISSED_OPTIONAL_UPDATE_VERSION_KEY, "").orEmpty().trim()
        val dismissedBuild = prefs.getInt(DISMISSED_OPTIONAL_UPDATE_BUILD_KEY, -1)
        // A dismissal counts only for the exact stored pair, so a newer latest version or build
        // shows the banner again.
        return dismissedVersion == policy.latestVersion.trim() && dismissedBuild == policy.latestBuild
    }

    private fun dismissOptionalUpdate(policy: AppVersionPolicy) {
        getSharedPreferences(APP_GUARD_PREFS, MODE_PRIVATE).edit()
            .putString(DISMISSED_OPTIONAL_UPDATE_VERSION_KEY, policy.latestVersion.trim())
            .putInt(DISMISSED_OPTIONAL_UPDATE_BUILD_KEY, policy.latestBuild)
            .apply()
    }

    /**
     * Parts are compared numerically left to right, and missing trailing parts count as 0. So 1.2
     * equals 1.2.0, 1.10 is greater than 1.9, and the result is -1, 0 or 1.
     */
    private fun compareVersions(lhs: String, rhs: String): Int {
        val left = normalizedVersionComponents(lhs)
        val right = normalizedVersionComponents(rhs)
        val maxSize = maxOf(left.size, right.size)
        if (maxSize == 0) return 0
        for (index in 0 until maxSize) {
            val leftPart = if (index < left.size) left[index] else 0
            val rightPart = if (index < right.size) right[index] else 0
            if (leftPart < rightPart) return -1
            if (leftPart > rightPart) return 1
        }
        return 0
    }

    // Keeps only the leading digits of each dot-separated part; parts without digits are skipped.
    private fun normalizedVersionComponents(value: String): List<Int> {
        // For example " 2.10-beta.rc" gives [2, 10]. A digit run too large for Int is dropped by
        // toIntOrNull, and input with no numeric part becomes [0].
        val components = value.split(".").mapNotNull { part ->
            val digits = part.trim().takeWhile { it.isDigit() }
            if (digits.isEmpty()) null else digits.toIntOrNull()
        }
        return components.ifEmpty { listOf(0) }
    }

    // Prefers the Firebase session id unless the stored id already looks like a stable id of another user.
    internal fun resolveRestorableUserId(): String {
        var userId = AppSessionStore.resolveCurrentUserId(this).trim()
        val firebaseUserId = resolveFirebaseSessionUserId()
        if (firebaseUserId.isNotEmpty()) {
            // The Firebase id wins when nothing is stored, when it already matches, or when the
            // stored id fails isLikelyStableUserId. With stored "abc" and Firebase uid "xyz" the
            // Firebase id is persisted and returned; a differing stored id of 20 or more letters,
            // digits, '_' or '-' is kept.
            val preferFirebase = userId.isEmpty() || userId == firebaseUserId || !isLikelyStableUserId(userId)
            if (preferFirebase && userId != firebaseUserId) {
                AppSessionStore.persistCurrentUserId(this, firebaseUserId)
            }
            if (preferFirebase) {
                userId = firebaseUserId
            }
        }
        return userId
    }

    private fun isLikelyStableUserId(value: String): Boolean {
        val trimmed = value.trim()
        // isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
        if (trimmed.length < 20) return false
        return trimmed.all { it.isLetterOrDigit() || it == '_' || it == '-' }
    }

    private fun resolveFirebaseSessionUserId(): String {
        // Any exception from Firebase setup or auth access yields an empty id instead of failing
        // the caller.
        return runCatching {
            FirebaseApp.initializeApp(this)
            if (FirebaseApp.getApps(this).isEmpty()) {
                ""
            } else {
                FirebaseAuth.getInstance().currentUser?.uid.orEmpty().trim()
            }
        }.getOrDefault("")
    }

    companion object {
        /**
         * Request code passed with the notification permission request.
         */
        private const val REQ_POST_NOTIFICATIONS = 1001
        private const val PROFILE_SETTINGS_PREFS = "talravia_profile_settings_prefs"
        private const val DEVICE_ACCOUNTS_KEY = "device_accounts"
        private const val APP_GUARD_PREFS = "talravia_app_guard_prefs"
        private const val DISMISSED_OPTIONAL_UPDATE_VERSION_KEY = "dismissed_optional_update_version"
        private const val DISMISSED_OPTIONAL_UPDATE_BUILD_KEY = "dismissed_optional_update_build"
        /**
         * The version policy is polled once a minute.
         */
        private const val APP_VERSION_POLICY_POLL_MS = 60_000L
        /**
         * The blocked flag is polled every three seconds while the overlay is composed.
         */
        private const val BANNED_ACCOUNT_POLL_MS = 3_000L
    }
}
