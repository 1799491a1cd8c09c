/*
 * Renders the body of a bottom sheet for one device account: a header with its username, then
 * full-width Switch, Remove and Cancel buttons. Every button first clears
 * accountActionTargetState, which the switch routine's own comment describes as closing the sheet.
 * Switching uses the shared in-flight flag to ignore repeats, stores the chosen user as current
 * and relaunches the main activity. Removal drops the account from the shared list and saves the
 * result.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Контент нижнего листа управления аккаунтом.
 */
@Composable
internal fun AccountActionsSheetContent(
    target: DeviceAccount,
    context: Context,
    accountActionTargetState: MutableState<DeviceAccount?>,
    isAccountActionInFlightState: MutableState<Boolean>,
    accountsState: MutableState<List<DeviceAccount>>,
) {
    Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp)) {
        Text(
            text = target.username,
            color = TalraviaAdaptiveColors.primaryText(),
            fontSize = 19.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(bottom = 10.dp),
        )
        // The in-flight flag is passed only to the switch path, so only switching is guarded
        // against repeated taps.
        TextButton(
            onClick = { switchAccount(context, target, accountActionTargetState, isAccountActionInFlightState) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = "Переключить аккаунт",
                color = TalraviaAdaptiveColors.primaryText(),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        TextButton(
            onClick = { removeAccount(context, accountActionTargetState, accountsState, target) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = "Удалить аккаунт",
                color = TalraviaAdaptiveColors.primaryText(),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // Cancel only clears the target and changes no other state. It uses the secondary text
        // colour to set it apart from the two actions.
        TextButton(
            onClick = { accountActionTargetState.value = null },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = "Отмена",
                color = TalraviaAdaptiveColors.secondaryText(),
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }
}

/**
 * Переключение аккаунта: закрывает лист, сохраняет целевого пользователя
 * как текущего и перезапускает активити. Повторные нажатия во время
 * переключения игнорируются.
 */
private fun switchAccount(
    context: Context,
    account: DeviceAccount,
    accountActionTargetState: MutableState<DeviceAccount?>,
    isAccountActionInFlightState: MutableState<Boolean>,
) {
    accountActionTargetState.value = null
    // The target is cleared before this guard, so a repeated tap during a switch still closes the
    // sheet but does nothing else.
    if (isAccountActionInFlightState.value) return
    isAccountActionInFlightState.value = true
    // Force-auth is cleared and the user id is written before relaunchMainActivity is called, so
    // both values are already stored when the relaunch starts.
    AppSessionStore.setForceAuth(context, false)
    AppSessionStore.persistCurrentUserId(context, account.userId)
    relaunchMainActivity(context)
}

private fun removeAccount(
    context: Context,
    accountActionTargetState: MutableState<DeviceAccount?>,
    accountsState: MutableState<List<DeviceAccount>>,
    target: DeviceAccount,
) {
    accountActionTargetState.value = null
    // The match is on userId, so every entry with that id goes, duplicates included. For example,
    // [A(1), B(2), A'(1)] with target id 1 becomes [B(2)]. If nothing matches, the same contents
    // are still reassigned and saved.
    val filtered = accountsState.value.filterNot { it.userId == target.userId }
    accountsState.value = filtered
    // The state and storage get the same filtered list, so the screen and the saved list agree
    // after removal.
    saveDeviceAccounts(context, filtered)
}
