/*
 * Coroutine body that saves a new call privacy option. It builds a lambda that passes callPrivacy
 * and previous to `ProfileSettingsPrivacyScreen$lambda$217`, and a PrivacyUpdateRequest for the
 * chosen option. It then hands both, with userId, context and isSaving, to updatePrivacy.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi

internal class PrivacySaveCoroutine(
    private val previous: PrivacyOption,
    private val callPrivacy: MutableState<PrivacyOption>,
    private val api: BackendUserApi,
    private val userId: String,
    private val option: PrivacyOption,
    private val context: Context,
    private val isSaving: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Restores the previous call privacy value when the update is not accepted
        val onFailureRestore = {
            callPrivacy.value = previous
        }
        // The request is only built here, not run; updatePrivacy receives it as a suspend lambda.
        val request = PrivacyUpdateRequest(api, userId, option)
        updatePrivacy(userId, context, isSaving, onFailureRestore, request)
    }
}
