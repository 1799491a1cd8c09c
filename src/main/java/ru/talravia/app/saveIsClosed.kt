/*
 * Saves the closed-profile flag through updatePrivacy, with a callback that resets isClosed to
 * previous and a block that sends checked to the backend.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

internal suspend fun saveIsClosed(
    previous: Boolean,
    isClosed: MutableState<Boolean>,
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
        onFailureRestore = { isClosed.value = previous },
    ) {
        // True only for a successful Result whose ok is true, and no local copy is kept.
        userApi.updateProfile(
            userId = userId,
            isClosed = checked,
        ).getOrNull()?.ok == true
    }
}
