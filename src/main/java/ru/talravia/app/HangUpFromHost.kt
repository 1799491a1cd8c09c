/*
 * Hangs up the active call via hangupActiveCall, always passing true.
 */
package ru.talravia.app

import kotlinx.coroutines.CoroutineScope

import ru.talravia.core.network.BackendCallsApi

internal suspend fun CoroutineScope.hangUpFromHost(callsApi: BackendCallsApi) = hangupActiveCall(callsApi, true)
