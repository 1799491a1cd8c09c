/*
 * Callback that first hides the all-recommended-users sheet by setting its state to false, then
 * opens the held user's profile through openRecommendedUserProfile.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.PublicUserSummary

internal class OpenRecommendedUserAction(
    private val user: PublicUserSummary,
    private val showAllRecommendedUsersSheet: MutableState<Boolean>,
    private val onOpenProfile: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        showAllRecommendedUsersSheet.value = false
        openRecommendedUserProfile(onOpenProfile, user)
    }
}
