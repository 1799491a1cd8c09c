/*
 * Polls the "android" version policy every minute and publishes it into two Compose states for
 * update prompts, where a forced update always clears the optional one.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import ru.talravia.core.network.AppVersionPolicy
import ru.talravia.core.network.BackendAppApi

/**
 * Опрашивает бэкенд раз в 60 секунд и обновляет версионные флаги:
 *  - [forceUpdatePolicy] — если требуется обязательное обновление
 *  - [optionalUpdatePolicy] — если доступна необязательная новая версия, которую пользователь не скрыл
 */
internal suspend fun checkAppVersion(
    backendAppApi: BackendAppApi,
    activity: MainActivity,
    currentVersionName: String,
    currentBuildNumber: Int,
    forceUpdatePolicy: MutableState<AppVersionPolicy?>,
    optionalUpdatePolicy: MutableState<AppVersionPolicy?>
) {
    while (true) {
        val versionResult = backendAppApi.getVersionPolicy("android")
        // On failure neither state is touched, so the previous prompts stay until a later poll
        // succeeds.
        versionResult.onSuccess { policy ->
            val isForceUpdateRequired = activity.isForceUpdateRequired(
                policy,
                currentVersionName,
                currentBuildNumber
            )
            forceUpdatePolicy.value = policy.takeIf { isForceUpdateRequired }
            // The && chain short-circuits, so the optional and dismissed checks run only when no
            // forced update applies; every success reassigns both states, which clears prompts
            // that no longer apply.
            optionalUpdatePolicy.value = policy.takeIf { isForceUpdateRequired.not() && activity.isOptionalUpdateAvailable(
                policy,
                currentVersionName,
                currentBuildNumber
            ) && activity.isOptionalUpdateDismissed(policy).not() }
        }
        delay(60_000L)
    }
}
