/*
 * Suspend lambda that sends one profile update carrying only the privacy option's wire value,
 * passed as the last argument. It returns true only when the call succeeds and the response
 * reports ok.
 */
package ru.talravia.app

import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.ProfileUpdateResponse

internal class PrivacyUpdateRequestB(
    private val api: BackendUserApi,
    private val userId: String,
    private val option: PrivacyOption
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        val wire = option.wire
        // A failed request or a response without ok counts as not saved
        val response: ProfileUpdateResponse? = api.updateProfile(userId, null, null, null, null, null, null, false, null, null, false, null, null, false, null, null, null, null, wire).getOrNull()
        return response != null && response.ok
    }
}
