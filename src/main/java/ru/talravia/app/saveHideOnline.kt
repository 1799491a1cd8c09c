/*
 * Saves the hide-online flag through updatePrivacy, handing it a callback that resets hideOnline
 * to previous and a block that returns whether the backend accepted checked.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

internal suspend fun saveHideOnline(
    previous: Boolean,
    hideOnline: MutableState<Boolean>,
    userApi: BackendUserApi,
    userId: String,
    checked: Boolean,
    context: Context,
    isSaving: MutableState<Boolean>,
) {
    updatePrivacy(
        userId = userId,
        context = context,
        isSaving = isSaving,
        onFailureRestore = { hideOnline.value = previous },
    ) {
        val ok = userApi.updateProfile(userId = userId, hideOnline = checked).getOrNull()?.ok == true
        // The value is stored locally only after the server reports ok.
        if (ok) AppSessionStore.persistHideOnlineStatus(context, userId, checked)
        ok
    }
}
