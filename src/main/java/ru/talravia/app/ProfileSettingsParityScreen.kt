/*
 * Builds the profile settings screens in Compose: a root list that a remembered destination
 * switches into privacy, appearance, storage or account sections. Each section's back handler
 * returns to the root list first. Privacy and account read the editable profile from
 * BackendUserApi on entry and run saves in coroutines from a remembered scope. Appearance and
 * storage keep their choices in SharedPreferences and AppSessionStore. The account section moves
 * through a flow state (password check, e-mail, password, phone with an SMS code) backed by
 * FirebaseAuth, and also shows the accounts saved on this device and account deletion.
 */
package ru.talravia.app

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.ui.theme.TalraviaThemeRuntime

/**
 * Back button followed by the title. Every screen in this file passes its own back lambda here.
 */
@Composable
private fun SettingsHeader(title: String, onBack: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Назад") }
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A labelled switch; enabled lets a caller lock it while a save runs, and onChange receives the
 * new checked value.
 */
@Composable
private fun SettingsSwitchRow(title: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), fontSize = 16.sp)
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/**
 * The row and the radio button call the same onClick, so a tap anywhere on the row selects the
 * option.
 */
@Composable
private fun SettingsChoiceRow(title: String, selected: Boolean, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), fontSize = 16.sp)
        RadioButton(selected = selected, onClick = onClick)
    }
}

/**
 * Small grey heading above a group of rows. An empty title still takes its padding and leaves a
 * gap.
 */
@Composable
private fun SettingsSectionTitle(title: String) {
    Text(title, modifier = Modifier.padding(start = 20.dp, top = 18.dp, bottom = 4.dp), color = TalraviaAdaptiveColors.secondaryText(), fontSize = 13.sp)
}

/** The settings of [userId]: the root list of sections, then the section opened from it. */
@Composable
fun ProfileSettingsParityScreen(userId: String, onBack: () -> Unit) {
    // The open section lives only in this composition's state, so the screen starts at Root each
    // time it enters composition.
    val destination = remember { mutableStateOf(ProfileSettingsDestination.Root) }
    // One back handler serves every level: from a section it returns to the root list, and only
    // from the root does it call the caller's onBack.
    val back = { if (destination.value == ProfileSettingsDestination.Root) onBack() else destination.value = ProfileSettingsDestination.Root }
    // Root is handled by the else branch, which draws the list.
    when (destination.value) {
        ProfileSettingsDestination.Privacy -> ProfileSettingsPrivacyScreen(userId, back)
        ProfileSettingsDestination.Appearance -> ProfileSettingsAppearanceScreen(back)
        ProfileSettingsDestination.Storage -> ProfileSettingsStorageScreen(back)
        ProfileSettingsDestination.Account -> ProfileSettingsAccountScreen(userId, back)
        else -> {
            // Each item pairs a title, icon and tint with the destination that a tap opens.
            val items = listOf(
                RootSettingsItem("Аккаунт", Icons.Outlined.Person, Color(0xFFFF9500), ProfileSettingsDestination.Account),
                RootSettingsItem("Конфиденциальность", Icons.Outlined.Lock, Color(0xFF34C759), ProfileSettingsDestination.Privacy),
                RootSettingsItem("Оформление", Icons.Outlined.Palette, Color(0xFF0A84FF), ProfileSettingsDestination.Appearance),
                RootSettingsItem("Данные и память", Icons.Outlined.Storage, Color(0xFF5856D6), ProfileSettingsDestination.Storage),
            )
            Column(modifier = Modifier.fillMaxSize()) {
                SettingsHeader("Настройки", back)
                // A tap sets destination directly, which recomposes this function into the
                // matching section.
                items.forEach { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { destination.value = item.destination }.padding(horizontal = 20.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        Icon(item.icon, contentDescription = null, tint = item.tint)
                        Text(item.title, fontSize = 16.sp)
                    }
                    HorizontalDivider(color = TalraviaAdaptiveColors.softDivider())
                }
            }
        }
    }
}

/** Privacy: private account, hide online status, hide read receipts, who can message or call. */
@Composable
internal fun ProfileSettingsPrivacyScreen(userId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A new API client per screen instance, kept across recompositions by remember.
    val userApi = remember { BackendUserApi(BackendEndpoints.active, false) }
    val isClosed = remember { mutableStateOf(false) }
    // Hide-online starts from the locally stored value, or false when there is none, so the switch
    // shows something before the profile arrives. The other options start at their defaults.
    val hideOnline = remember { mutableStateOf(AppSessionStore.resolveHideOnlineStatus(context, userId) ?: false) }
    val hideReadReceipts = remember { mutableStateOf(false) }
    val messagePrivacy = remember { mutableStateOf(PrivacyOption.Everyone) }
    val callPrivacy = remember { mutableStateOf(PrivacyOption.Everyone) }
    // isSaving is passed to every save below and gates all controls: switches are disabled and
    // choice taps are ignored while it is true.
    val isSaving = remember { mutableStateOf(false) }
    // Keyed on userId, so the load reruns for a different user. When getOrNull yields null, the
    // starting values stay.
    LaunchedEffect(userId) {
        userApi.getEditableProfile(userId, userId).getOrNull()?.let { profile ->
            isClosed.value = profile.isClosed
            hideOnline.value = profile.hideOnlineStatus
            hideReadReceipts.value = profile.hideReadReceipts
            // The wire values of both who-can options are mapped through privacyOptionFromWire.
            messagePrivacy.value = privacyOptionFromWire(profile.messagePrivacy)
            callPrivacy.value = privacyOptionFromWire(profile.callPrivacy)
        }
    }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsHeader("Конфиденциальность", onBack)
        // Each switch updates its state first so the toggle moves at once. It then hands the value
        // from before the tap, the state and isSaving to its save.
        SettingsSwitchRow("Закрытый аккаунт", isClosed.value, !isSaving.value) { checked ->
            val previous = isClosed.value
            isClosed.value = checked
            scope.launch { saveIsClosed(previous, isClosed, userApi, userId, checked, context, isSaving) }
        }
        SettingsSwitchRow("Скрывать статус в сети", hideOnline.value, !isSaving.value) { checked ->
            val previous = hideOnline.value
            hideOnline.value = checked
            scope.launch { saveHideOnline(previous, hideOnline, userApi, userId, checked, context, isSaving) }
        }
        SettingsSwitchRow("Скрывать отчёты о прочтении", hideReadReceipts.value, !isSaving.value) { checked ->
            val previous = hideReadReceipts.value
            hideReadReceipts.value = checked
            // ProfileSettingsPrivacyUpdate is built from the same inputs and then invoked inside
            // the launched coroutine.
            scope.launch { ProfileSettingsPrivacyUpdate(userApi, userId, checked, previous, hideReadReceipts, isSaving, context)() }
        }
        SettingsSectionTitle("Кто может писать мне")
        // One radio row per PrivacyOption, in declaration order.
        PrivacyOption.entries.forEach { option ->
            SettingsChoiceRow(option.title, messagePrivacy.value == option) {
                // SettingsChoiceRow has no enabled flag, so the handler returns early while saving
                // or when the option is already selected. This avoids a save that changes nothing.
                if (isSaving.value || messagePrivacy.value == option) return@SettingsChoiceRow
                val previous = messagePrivacy.value
                messagePrivacy.value = option
                scope.launch { saveMessagePrivacy(previous, messagePrivacy, userApi, userId, option, context, isSaving) }
            }
        }
        SettingsSectionTitle("Кто может звонить мне")
        PrivacyOption.entries.forEach { option ->
            SettingsChoiceRow(option.title, callPrivacy.value == option) {
                if (isSaving.value || callPrivacy.value == option) return@SettingsChoiceRow
                val previous = callPrivacy.value
                callPrivacy.value = option
                // PrivacySaveCoroutine is built from the same inputs and invoked with the launched
                // CoroutineScope.
                scope.launch { PrivacySaveCoroutine(previous, callPrivacy, userApi, userId, option, context, isSaving)(this) }
            }
        }
    }
}

/** Appearance: the app's theme and the chats' gradient and pattern, kept by [AppSessionStore], and the launcher icon. */
@Composable
internal fun ProfileSettingsAppearanceScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The theme mode is read from AppSessionStore and written back through it on each choice.
    val themeMode = remember { mutableStateOf(AppSessionStore.resolveThemeMode(context)) }
    // The chat gradient, wallpaper and pattern keys are written directly into AppSessionStore's
    // profile preferences file.
    val preferences = remember { context.getSharedPreferences(AppSessionStore.PROFILE_PREFS_NAME, Context.MODE_PRIVATE) }
    val chatAppearance = remember { AppSessionStore.resolveChatAppearance(context) }
    // first requires an entry whose storageValue equals the stored one and throws
    // NoSuchElementException when none matches. The same holds for the pattern below.
    val selectedChatGradient = remember { mutableStateOf(ChatGradientOption.entries.first { it.storageValue == chatAppearance.gradient.storageValue }) }
    val selectedChatPattern = remember { mutableStateOf(ChatPatternOption.entries.first { it.storageValue == chatAppearance.pattern.storageValue }) }
    // A null wallpaper path becomes an empty string, the same value saveChatGradient writes to the
    // state.
    val chatWallpaperPath = remember { mutableStateOf(chatAppearance.wallpaperPath.orEmpty()) }
    // isDark selects the light or dark drawables for the previews.
    val isDark = TalraviaThemeRuntime.isDarkTheme()
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsHeader("Оформление", onBack)
        SettingsSectionTitle("Тема")
        ThemeOption.entries.forEach { option ->
            val mode = AppThemeMode.fromStorage(option.storageValue)
            SettingsChoiceRow(option.title, themeMode.value == mode) {
                themeMode.value = mode
                AppSessionStore.persistThemeMode(context, mode)
            }
        }
        SettingsSectionTitle("Фон чата")
        // The gradient list is drawn by ChatGradientOptionsColumn with this column scope and the
        // current composer.
        ChatGradientOptionsColumn(preferences, selectedChatGradient, isDark, chatWallpaperPath)(this, currentComposer, 0)
        SettingsSectionTitle("Паттерн")
        // Picking a pattern moves the mark at once and stores its storage value under
        // CHAT_PATTERN_KEY. apply writes the value asynchronously.
        ChatPatternOption.entries.forEach { option ->
            AppearanceChatStyleRow(option.title, selectedChatPattern.value == option, ChatPatternPreviewItem(option, isDark, selectedChatGradient), {
                selectedChatPattern.value = option
                preferences.edit().putString(AppSessionStore.CHAT_PATTERN_KEY, option.storageValue).apply()
            }, currentComposer, 0)
        }
        SettingsSectionTitle("Иконка приложения")
        // Remembered inside the column, so the current icon is read once, when this part first
        // composes.
        val appIcon = remember { mutableStateOf(resolveAppIcon(context)) }
        AppIconOption.entries.forEach { option ->
            Row(modifier = Modifier.fillMaxWidth().padding(start = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each icon option shows its 32 dp preview image beside a choice row.
                Image(painterResource(option.previewResId), contentDescription = null, modifier = Modifier.size(32.dp))
                Column(modifier = Modifier.weight(1f)) {
                    SettingsChoiceRow(option.title, appIcon.value == option) {
                        appIcon.value = option
                        // The mark moves first; applyAppIcon then receives the chosen option.
                        applyAppIcon(context, option)
                    }
                }
            }
        }
    }
}

/** Keeps [option] as the chats' gradient; a chosen gradient takes the place of a custom wallpaper. */
internal fun saveChatGradient(
    preferences: SharedPreferences,
    selectedChatGradient: MutableState<ChatGradientOption>,
    chatWallpaperPath: MutableState<String>,
    option: ChatGradientOption,
) {
    // Gradient and wallpaper exclude each other. The state path is emptied, and the wallpaper key
    // is removed in the same edit that stores the gradient, so one apply writes both.
    selectedChatGradient.value = option
    chatWallpaperPath.value = ""
    preferences.edit().putString(AppSessionStore.CHAT_GRADIENT_KEY, option.storageValue).remove(AppSessionStore.CHAT_WALLPAPER_PATH_KEY).apply()
}

/** One chat style choice in [composer]: its [preview], [title] and a mark when [selected]. */
internal fun AppearanceChatStyleRow(title: String, selected: Boolean, preview: Function2<Composer, Int, Any?>, onClick: () -> Unit, composer: Composer, changed: Int) {
    // The row is built as a composable lambda and invoked with the given composer, so this plain
    // function can emit UI into the caller's composition.
    val row: @Composable () -> Unit = {
        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The preview is drawn first, with the current composer, ahead of the title and the
            // radio button.
            preview(currentComposer, 0)
            Text(title, modifier = Modifier.weight(1f), fontSize = 16.sp)
            RadioButton(selected = selected, onClick = onClick)
        }
    }
    // The unchecked cast treats the composable lambda as a function of a Composer and an Int so it
    // can be called directly.
    @Suppress("UNCHECKED_CAST")
    (row as Function2<Composer, Int, Unit>).invoke(composer, 0)
}

/** A divider between rows, indented past the previews, in [composer]. */
internal fun InsetDivider(composer: Composer, changed: Int) {
    // 78 dp is the row's 20 dp start padding plus a 44 dp-wide preview, as ChatAppearancePreview
    // draws it, plus the 14 dp spacing. The line therefore starts under the titles.
    val divider: @Composable () -> Unit = { HorizontalDivider(modifier = Modifier.padding(start = 78.dp), color = TalraviaAdaptiveColors.softDivider()) }
    @Suppress("UNCHECKED_CAST")
    (divider as Function2<Composer, Int, Unit>).invoke(composer, 0)
}

/** A small chat background in [composer]: [gradient], with [pattern] and the wallpaper at [wallpaperPath] when given. */
internal fun ChatAppearancePreview(gradient: ChatGradientOption, pattern: ChatPatternOption?, wallpaperPath: String?, isDark: Boolean, composer: Composer, changed: Int) {
    // The preview is 44 by 56 dp with 8 dp rounded corners. The gradient's colour and drawable and
    // the pattern's drawable follow isDark, and a null pattern draws no pattern layer.
    val preview: @Composable () -> Unit = {
        ChatAppearanceBackground(gradient.solidColor(isDark), gradient.previewRes(isDark), pattern?.previewRes(isDark), wallpaperPath, Modifier.size(44.dp, 56.dp).clip(RoundedCornerShape(8.dp)))
    }
    @Suppress("UNCHECKED_CAST")
    (preview as Function2<Composer, Int, Unit>).invoke(composer, 0)
}

/** A chat's background: a solid colour or gradient drawable, the wallpaper at [wallpaperPath] over it, then the pattern. */
@Composable
internal fun ChatAppearanceBackground(solidColor: Color?, gradientResId: Int?, patternResId: Int?, wallpaperPath: String?, modifier: Modifier) {
    // Without a solid colour the base is transparent. Each image layer is optional and fills the
    // box with Crop, which keeps its aspect ratio and trims it at the edges.
    Box(modifier = modifier.background(solidColor ?: Color.Transparent)) {
        if (gradientResId != null) Image(painterResource(gradientResId), contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        // The wallpaper is loaded asynchronously from a local file through Coil's AsyncImage.
        if (wallpaperPath != null) AsyncImage(model = File(wallpaperPath), contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        if (patternResId != null) Image(painterResource(patternResId), contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
    }
}

/**
 * Cache settings use their own preferences file, separate from the profile preferences. Each
 * scope's retention is stored under its storageKey, and the maximum size is stored under this key.
 */
private const val CACHE_SETTINGS_PREFS = "talravia_cache_settings"
private const val CACHE_MAX_SIZE_KEY = "max_size"

/** A byte count as the storage screen shows it: bytes, KB, MB or GB (binary units). */
private fun formatCacheBytes(bytes: Long): String = when {
    // Below 1024 the count is shown whole, for example 1023 gives "1023 Б".
    bytes < 1024L -> "$bytes Б"
    // Locale.US fixes a dot as the decimal separator whatever the device locale. For example, 1536
    // bytes gives 1536 / 1024.0 = 1.5, shown as "1.5 КБ".
    bytes < 1024L * 1024L -> String.format(Locale.US, "%.1f КБ", bytes / 1024.0)
    // For example, 5 242 880 bytes divided by 1 048 576 gives "5.0 МБ".
    bytes < 1024L * 1024L * 1024L -> String.format(Locale.US, "%.1f МБ", bytes / (1024.0 * 1024.0))
    else -> String.format(Locale.US, "%.1f ГБ", bytes / (1024.0 * 1024.0 * 1024.0))
}

/** Storage: the cache's size by category, clearing it, retention per scope and the maximum size. */
@Composable
internal fun ProfileSettingsStorageScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { context.getSharedPreferences(CACHE_SETTINGS_PREFS, Context.MODE_PRIVATE) }
    // Builds one map entry per CacheScope. A missing or unrecognised stored value falls back to
    // that scope's defaultOption.
    val retentionByScope = remember {
        mutableStateOf(
            CacheScope.entries.associateWith { cacheScope ->
                CacheRetentionOption.entries.firstOrNull { it.storageValue == prefs.getString(cacheScope.storageKey, null) } ?: cacheScope.defaultOption
            },
        )
    }
    // An absent or unknown stored maximum falls back to Unlimited.
    val maxCacheSizeOption = remember {
        mutableStateOf(CacheMaxSizeOption.entries.firstOrNull { it.storageValue == prefs.getString(CACHE_MAX_SIZE_KEY, null) } ?: CacheMaxSizeOption.Unlimited)
    }
    // Stats start as CacheStats.Empty. The header and the category rows show whatever this state
    // holds.
    val stats = remember { mutableStateOf(CacheStats.Empty) }
    val isLoading = remember { mutableStateOf(false) }
    val isClearing = remember { mutableStateOf(false) }
    // reload passes the scope, the loading flag, the current settings and the stats state to
    // reloadStats. It runs on entry and again after every setting change.
    val reload = { reloadStats(scope, isLoading, context, retentionByScope, maxCacheSizeOption, stats) }
    // Keyed on Unit, so the first reload runs once, when the screen enters composition.
    LaunchedEffect(Unit) { reload() }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsHeader("Данные и память", onBack)
        SettingsSectionTitle("Кэш: ${formatCacheBytes(stats.value.totalBytes)}")
        // One row per CacheCategory, with that category's size taken from sizeFor.
        CacheCategory.entries.forEach { category ->
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                Icon(category.icon, contentDescription = null, tint = category.tint)
                Text(category.title, modifier = Modifier.weight(1f), fontSize = 16.sp)
                Text(formatCacheBytes(stats.value.sizeFor(category)), color = TalraviaAdaptiveColors.secondaryText(), fontSize = 15.sp)
            }
        }
        // CacheClearAction gets the same inputs as reload plus isClearing. The button is disabled
        // while a clear or a reload is in progress.
        TextButton(
            onClick = { scope.launch { CacheClearAction(stats, isClearing, scope, isLoading, context, retentionByScope, maxCacheSizeOption)() } },
            enabled = !isClearing.value && !isLoading.value,
            modifier = Modifier.padding(horizontal = 8.dp),
        ) { Text(if (isClearing.value) "Очищаем..." else "Очистить кэш") }
        CacheScope.entries.forEach { cacheScope ->
            SettingsSectionTitle("Хранить: ${cacheScope.title}")
            CacheRetentionOption.entries.forEach { option ->
                SettingsChoiceRow(option.title, retentionByScope.value[cacheScope] == option) {
                    // Adding a pair to the map creates a new map, and assigning it to the state
                    // triggers recomposition. The choice is then saved and the stats are reloaded.
                    retentionByScope.value = retentionByScope.value + (cacheScope to option)
                    prefs.edit().putString(cacheScope.storageKey, option.storageValue).apply()
                    reload()
                }
            }
        }
        SettingsSectionTitle("Максимальный размер кэша")
        CacheMaxSizeOption.entries.forEach { option ->
            SettingsChoiceRow(option.title, maxCacheSizeOption.value == option) {
                // The maximum size follows the same order: state, preference, then reload.
                maxCacheSizeOption.value = option
                prefs.edit().putString(CACHE_MAX_SIZE_KEY, option.storageValue).apply()
                reload()
            }
        }
    }
}

/**
 * A tappable row with a title and an optional grey value on the right; a null value leaves that
 * side empty.
 */
@Composable
private fun SettingsActionRow(title: String, value: String?, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), fontSize = 16.sp)
        if (value != null) Text(value, color = TalraviaAdaptiveColors.secondaryText(), fontSize = 15.sp)
    }
}

/**
 * Account: e-mail, password and phone changes (each change after the current password, the phone
 * by SMS code), the accounts saved on this device, and deleting the account.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProfileSettingsAccountScreen(userId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The API client and the FirebaseAuth instance are remembered, so recompositions reuse them.
    val userApi = remember { BackendUserApi(BackendEndpoints.active, false) }
    val firebaseAuth = remember { FirebaseAuth.getInstance() }
    // flow decides which step of the account section is drawn; Main lists the actions.
    val flow = remember { mutableStateOf(AccountFlowScreen.Main) }
    // The e-mail first comes from the signed-in Firebase user and is replaced by the profile's
    // address when that is non-blank.
    val email = remember { mutableStateOf(firebaseAuth.currentUser?.email.orEmpty()) }
    val phone = remember { mutableStateOf<String?>(null) }
    // The device's saved accounts are read once per screen instance.
    val accounts = remember { mutableStateOf(loadDeviceAccounts(context)) }
    val accountActionTarget = remember { mutableStateOf<DeviceAccount?>(null) }
    val isAccountActionInFlight = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val isDeleting = remember { mutableStateOf(false) }
    // Keyed on flow.value, so each step starts with an empty input, no message and isLoading
    // false. Text typed as the current password never carries into the new-e-mail or new-password
    // field.
    val input = remember(flow.value) { mutableStateOf("") }
    val isLoading = remember(flow.value) { mutableStateOf(false) }
    val message = remember(flow.value) { mutableStateOf("") }
    // If the profile load fails, the e-mail keeps the Firebase value and the phone stays null.
    LaunchedEffect(userId) {
        userApi.getEditableProfile(userId, userId).getOrNull()?.let { profile ->
            profile.email?.takeIf { it.isNotBlank() }?.let { email.value = it }
            // A blank phone counts as none, so the main list shows "Не привязан".
            phone.value = profile.phoneE164?.takeIf { it.isNotBlank() }
            // The signed-in account joins this device's saved accounts, so it can be switched back to.
            if (accounts.value.none { it.userId == userId }) {
                // The account is appended with the profile's username and avatar, then the whole
                // list is saved.
                accounts.value = accounts.value + DeviceAccount(userId, profile.username, profile.avatarUrl)
                saveDeviceAccounts(context, accounts.value)
            }
        }
    }
    // toMain returns to the list. back does the same from any step and leaves the section only
    // from Main.
    val toMain = { flow.value = AccountFlowScreen.Main }
    val back = { if (flow.value == AccountFlowScreen.Main) onBack() else toMain() }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsHeader("Аккаунт", back)
        when (flow.value) {
            AccountFlowScreen.Main -> {
                SettingsActionRow("Почта", email.value) { flow.value = AccountFlowScreen.CheckPasswordForEmail }
                SettingsActionRow("Пароль", null) { flow.value = AccountFlowScreen.CheckPasswordForPassword }
                SettingsActionRow("Номер телефона", phone.value ?: "Не привязан") { flow.value = AccountFlowScreen.ChangePhone }
                SettingsSectionTitle("Аккаунты на этом устройстве")
                // Each saved account opens the action sheet; the signed-in one is labelled as
                // current.
                accounts.value.forEach { account ->
                    SettingsActionRow(account.username, if (account.userId == userId) "Текущий" else null) { accountActionTarget.value = account }
                }
                SettingsSectionTitle("")
                // A tap only opens the confirmation dialog. The label changes while isDeleting is
                // true.
                SettingsActionRow(if (isDeleting.value) "Удаляем..." else "Удалить аккаунт", null) { showDeleteDialog.value = true }
            }
            // Both password routes share this step and differ only in where a correct password
            // leads.
            AccountFlowScreen.CheckPasswordForEmail, AccountFlowScreen.CheckPasswordForPassword -> {
                AccountTextField("Текущий пароль", input, message.value)
                TextButton(onClick = {
                    val user = firebaseAuth.currentUser
                    if (isLoading.value || user == null) return@TextButton
                    isLoading.value = true
                    scope.launch {
                        // Reauthenticates with the user's e-mail and the typed password. Any
                        // exception counts as a failed check and shows the wrong-password message.
                        val checked = runCatching { user.reauthenticate(EmailAuthProvider.getCredential(user.email.orEmpty(), input.value)).await() }.isSuccess
                        isLoading.value = false
                        if (!checked) {
                            message.value = "Неверный пароль"
                        } else {
                            // A correct password moves CheckPasswordForEmail to ChangeEmail and
                            // CheckPasswordForPassword to ChangePassword. Because input and
                            // isLoading are keyed on flow, both reset for the new step.
                            flow.value = if (flow.value == AccountFlowScreen.CheckPasswordForEmail) AccountFlowScreen.ChangeEmail else AccountFlowScreen.ChangePassword
                        }
                    }
                }) { PasswordDialogButtonLabel(isLoading) }
            }
            AccountFlowScreen.ChangeEmail -> {
                AccountTextField("Новая почта", input, message.value)
                TextButton(onClick = {
                    val user = firebaseAuth.currentUser
                    val trimmedEmail = input.value.trim()
                    if (isLoading.value || user == null || trimmedEmail.isEmpty()) return@TextButton
                    isLoading.value = true
                    scope.launch {
                        // Firebase is updated first, and accountChangeEmailSave runs only after
                        // that succeeds. It receives a callback that stores the new e-mail and
                        // returns to the list.
                        val error = runCatching { user.updateEmail(trimmedEmail).await() }.exceptionOrNull()
                        if (error != null) {
                            // On failure the loading flag is cleared here, and Firebase's message
                            // is shown or, when it has none, a fallback text.
                            isLoading.value = false
                            message.value = error.localizedMessage ?: "Не удалось сменить почту"
                            return@launch
                        }
                        // On this path isLoading is not cleared here; it is passed on to
                        // accountChangeEmailSave.
                        accountChangeEmailSave(userApi, userId, trimmedEmail, context, { changed, _ -> email.value = changed; toMain() }, firebaseAuth, isLoading)
                    }
                }) { with(EmailChangeSaveLabel(isLoading)) { invoke() } }
            }
            AccountFlowScreen.ChangePassword -> {
                AccountTextField("Новый пароль", input, message.value)
                TextButton(onClick = {
                    val user = firebaseAuth.currentUser
                    if (isLoading.value || user == null) return@TextButton
                    isLoading.value = true
                    scope.launch {
                        // The typed password is passed untrimmed, so spaces count as part of it.
                        val error = runCatching { user.updatePassword(input.value).await() }.exceptionOrNull()
                        isLoading.value = false
                        if (error != null) {
                            message.value = error.localizedMessage ?: "Не удалось сменить пароль"
                        } else {
                            // On success a toast confirms the change and the section returns to
                            // Main.
                            Toast.makeText(context, "Пароль изменен", Toast.LENGTH_SHORT).show()
                            toMain()
                        }
                    }
                }) { with(PasswordChangeSaveLabel(isLoading)) { invoke() } }
            }
            // The phone step gets this step's isLoading and message, so they also reset when the
            // flow changes.
            AccountFlowScreen.ChangePhone -> AccountPhoneChange(userId, phone, firebaseAuth, userApi, isLoading, message, toMain)
        }
    }
    // A non-null target opens the bottom sheet. Dismissing it clears the target, which hides the
    // sheet.
    accountActionTarget.value?.let { target ->
        ModalBottomSheet(onDismissRequest = { accountActionTarget.value = null }) {
            // The sheet content receives the target, the in-flight flag and the account list state
            // it acts on.
            AccountActionsSheetContent(target, context, accountActionTarget, isAccountActionInFlight, accounts)
        }
    }
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = { DeleteAccountConfirmButton(userId, scope, userApi, firebaseAuth, context, showDeleteDialog, isDeleting).invoke(currentComposer, 0) },
            dismissButton = { DeleteAccountCancelButton(showDeleteDialog).invoke(currentComposer, 0) },
            title = { Text("Удалить аккаунт?") },
            text = { Text("Аккаунт и все его данные будут удалены.") },
        )
    }
}

@Composable
private fun AccountTextField(label: String, value: MutableState<String>, message: String) {
    // Bound to a MutableState, so typing writes straight into the caller's state.
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
    )
    // A message appears in red under the field only when it is non-blank.
    if (message.isNotBlank()) Text(message, modifier = Modifier.padding(horizontal = 20.dp), color = Color(0xFFFF3B30), fontSize = 14.sp)
}

/** The phone step of the account section: a number, then its SMS code; or unlinking the number. */
@Composable
private fun AccountPhoneChange(
    userId: String,
    phone: MutableState<String?>,
    firebaseAuth: FirebaseAuth,
    userApi: BackendUserApi,
    isLoading: MutableState<Boolean>,
    message: MutableState<String>,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The step, both inputs, the verification id and the submitted number live in this composable,
    // so leaving the phone step discards them.
    val step = remember { mutableStateOf(PhoneChangeStep.PhoneNumber) }
    val phoneInput = remember { mutableStateOf("") }
    val codeInput = remember { mutableStateOf("") }
    val verificationId = remember { mutableStateOf("") }
    val submittedPhone = remember { mutableStateOf("") }
    val showRemoveConfirm = remember { mutableStateOf(false) }
    // Stores the given number, which may be null, into phone and then calls onDone.
    val onPhoneUpdated: (String?) -> Unit = { phone.value = it; onDone() }
    // One button serves both steps; the field shown follows step.
    if (step.value == PhoneChangeStep.PhoneNumber) {
        AccountTextField("Новый номер", phoneInput, message.value)
    } else {
        AccountTextField("Код из СМС", codeInput, message.value)
    }
    TextButton(onClick = {
        if (isLoading.value) return@TextButton
        message.value = ""
        if (step.value == PhoneChangeStep.PhoneNumber) {
            // Keeps only digits and "+", so "+7 (900) 123-45-67" becomes "+79001234567". Input
            // with no digits at all, such as "+", is ignored.
            val normalizedPhone = phoneInput.value.filter { it.isDigit() || it == '+' }
            if (normalizedPhone.none { it.isDigit() }) return@TextButton
            isLoading.value = true
            // Verification times out after 60 seconds. The callbacks receive the states they may
            // update, including verificationId, submittedPhone and step.
            val options = PhoneAuthOptions.newBuilder(firebaseAuth)
                .setPhoneNumber(normalizedPhone)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setCallbacks(
                    PhoneVerificationCallbacks(
                        normalizedPhone, codeInput, firebaseAuth, userId, isLoading, message, context, onPhoneUpdated,
                        scope, userApi, verificationId, submittedPhone, step,
                    ),
                )
            (context as? Activity)?.let { options.setActivity(it) }
            PhoneAuthProvider.verifyPhoneNumber(options.build())
        } else {
            // The code step builds a credential from the stored verification id and the trimmed
            // code, then applies it for the number held in submittedPhone.
            val credential = PhoneAuthProvider.getCredential(verificationId.value, codeInput.value.trim())
            applyPhoneCredential(firebaseAuth, userId, isLoading, message, context, onPhoneUpdated, scope, userApi, credential, submittedPhone.value)
        }
    }) { with(PhoneChangeConfirmLabel(isLoading, step)) { invoke() } }
    // Unlinking is offered only while a number is linked.
    if (phone.value != null) {
        TextButton(onClick = { showRemoveConfirm.value = true }) { Text("Отвязать номер") }
    }
    if (showRemoveConfirm.value) {
        AlertDialog(
            onDismissRequest = { showRemoveConfirm.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showRemoveConfirm.value = false
                    isLoading.value = true
                    scope.launch { removePhoneContinueWithBackend(userApi, userId, context, isLoading, onPhoneUpdated, message) }
                }) { Text("Отвязать") }
            },
            dismissButton = { AccountChangePhoneScreenButton(showRemoveConfirm)() },
            title = { Text("Отвязать номер?") },
        )
    }
}
