/*
 * Sets readReceiptsEnabled to checked and returns true only when the Result succeeds and ok is
 * true.
 */
package ru.talravia.app

import ru.talravia.core.network.BackendUserApi

private suspend fun updateProfileFlag(
    api: BackendUserApi,
    userId: String,
    checked: Boolean,
): Boolean = api.updateProfile(userId = userId, readReceiptsEnabled = checked)
    .getOrNull()
    ?.ok == true
