/*
 * Packages a read-receipt privacy change for updatePrivacy. The request sends the checked value to
 * the backend and reports whether it succeeded, and the rollback puts the toggle back to its
 * previous value.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

internal class ProfileSettingsPrivacyUpdate(
    private val userApi: BackendUserApi,
    private val userId: String,
    private val checked: Boolean,
    private val previous: Boolean,
    private val hideReadReceipts: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>,
    private val context: Context
) {
    private val request = privacyRequest(userApi, userId, checked)
    private val rollback = { hideReadReceipts.value = previous }

    suspend operator fun invoke() {
        updatePrivacy(userId, context, isSaving, rollback, request)
    }
}

/**
 * Returns true only when the call's result holds a value whose ok is true; a failure, a null value
 * or an ok that isn't true gives false.
 */
private fun privacyRequest(
    userApi: BackendUserApi,
    userId: String,
    checked: Boolean
): suspend () -> Boolean =
    {
        userApi.updatePrivacySettings(userId, hideReadReceipts = checked).getOrNull()?.ok == true
    }
