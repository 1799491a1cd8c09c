/*
 * Wraps a follow toggle for one user as a no-argument callback, holding the viewer id, scope, API,
 * context and three shared id-set states until it is invoked.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary

private class ToggleFollowAction(
    private val relationUser: PublicUserSummary,
    private val viewerId: String,
    private val coroutineScope: CoroutineScope,
    private val followInFlightIds: MutableState<Set<String>>,
    private val userApi: BackendUserApi,
    private val viewerFollowingIds: MutableState<Set<String>>,
    private val followRequestedIds: MutableState<Set<String>>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Forwards every captured value to toggleFollow, with the target user passed last rather
        // than first as in the constructor.
        toggleFollow(
            viewerId,
            coroutineScope,
            followInFlightIds,
            userApi,
            viewerFollowingIds,
            followRequestedIds,
            context,
            relationUser
        )
    }
}
