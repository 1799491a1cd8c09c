/*
 * Overlay path to hangupActiveCall, passing true like the host version.
 */
package ru.talravia.app

import kotlinx.coroutines.CoroutineScope

import ru.talravia.core.network.BackendCallsApi

internal suspend fun CoroutineScope.hangUpFromOverlay(callsApi: BackendCallsApi) = hangupActiveCall(callsApi, true)
