package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi

@Composable
private fun SettingsHeader(title: String, onBack: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Назад") }
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun SettingsSwitchRow(title: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), fontSize = 16.sp)
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

@Composable
private fun SettingsChoiceRow(title: String, selected: Boolean, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), fontSize = 16.sp)
        RadioButton(selected = selected, onClick = onClick)
    }
}

@Composable
private fun SettingsSectionTitle(title: String) {
    Text(title, modifier = Modifier.padding(start = 20.dp, top = 18.dp, bottom = 4.dp), color = TalraviaAdaptiveColors.secondaryText(), fontSize = 13.sp)
}

/** The settings of [userId]: the root list of sections, then the section opened from it. */
@Composable
fun ProfileSettingsParityScreen(userId: String, onBack: () -> Unit) {
    val destination = remember { mutableStateOf(ProfileSettingsDestination.Root) }
    val back = { if (destination.value == ProfileSettingsDestination.Root) onBack() else destination.value = ProfileSettingsDestination.Root }
    when (destination.value) {
        ProfileSettingsDestination.Privacy -> ProfileSettingsPrivacyScreen(userId, back)
        ProfileSettingsDestination.Appearance -> ProfileSettingsAppearanceScreen(back)
        else -> {
            val items = listOf(
                RootSettingsItem("Конфиденциальность", Icons.Outlined.Lock, Color(0xFF34C759), ProfileSettingsDestination.Privacy),
                RootSettingsItem("Оформление", Icons.Outlined.Palette, Color(0xFF0A84FF), ProfileSettingsDestination.Appearance),
            )
            Column(modifier = Modifier.fillMaxSize()) {
                SettingsHeader("Настройки", back)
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
    val userApi = remember { BackendUserApi(BackendEndpoints.active, false) }
    val isClosed = remember { mutableStateOf(false) }
    val hideOnline = remember { mutableStateOf(AppSessionStore.resolveHideOnlineStatus(context, userId) ?: false) }
    val hideReadReceipts = remember { mutableStateOf(false) }
    val messagePrivacy = remember { mutableStateOf(PrivacyOption.Everyone) }
    val callPrivacy = remember { mutableStateOf(PrivacyOption.Everyone) }
    val isSaving = remember { mutableStateOf(false) }
    LaunchedEffect(userId) {
        userApi.getEditableProfile(userId, userId).getOrNull()?.let { profile ->
            isClosed.value = profile.isClosed
            hideOnline.value = profile.hideOnlineStatus
            hideReadReceipts.value = profile.hideReadReceipts
            messagePrivacy.value = privacyOptionFromWire(profile.messagePrivacy)
            callPrivacy.value = privacyOptionFromWire(profile.callPrivacy)
        }
    }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsHeader("Конфиденциальность", onBack)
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
            scope.launch { ProfileSettingsPrivacyUpdate(userApi, userId, checked, previous, hideReadReceipts, isSaving, context)() }
        }
        SettingsSectionTitle("Кто может писать мне")
        PrivacyOption.entries.forEach { option ->
            SettingsChoiceRow(option.title, messagePrivacy.value == option) {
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
                scope.launch { PrivacySaveCoroutine(previous, callPrivacy, userApi, userId, option, context, isSaving)(this) }
            }
        }
    }
}

/** Appearance: the app's theme, kept by [AppSessionStore]. */
@Composable
internal fun ProfileSettingsAppearanceScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val themeMode = remember { mutableStateOf(AppSessionStore.resolveThemeMode(context)) }
    Column(modifier = Modifier.fillMaxSize()) {
        SettingsHeader("Оформление", onBack)
        SettingsSectionTitle("Тема")
        ThemeOption.entries.forEach { option ->
            val mode = AppThemeMode.fromStorage(option.storageValue)
            SettingsChoiceRow(option.title, themeMode.value == mode) {
                themeMode.value = mode
                AppSessionStore.persistThemeMode(context, mode)
            }
        }
    }
}
