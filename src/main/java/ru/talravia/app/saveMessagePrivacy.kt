/*
 * Saves the messagePrivacy option through updatePrivacy, passing a callback that resets
 * messagePrivacy to previous.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

internal suspend fun saveMessagePrivacy(
    previous: PrivacyOption,
    messagePrivacy: MutableState<PrivacyOption>,
    userApi: BackendUserApi,
    userId: String,
    option: PrivacyOption,
    context: Context,
    isSaving: MutableState<Boolean>,
) {
    updatePrivacy(
        userId = userId,
        context = context,
        isSaving = isSaving,
        onFailureRestore = { messagePrivacy.value = previous },
    ) {
        // The result of privacyUpdateRequest for option is returned as this block's outcome.
        privacyUpdateRequest(userApi, userId, option)
    }
}
