/*
 * Wraps the arguments for an organizer-profile click in a no-argument function object, so the
 * click can be handed around as a plain callback.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.EventDetails

internal class OrganizerProfileClickLambda(
    private val onOpenProfile: (String) -> Unit,
    private val details: EventDetails?,
    private val context: Context,
    private val scope: CoroutineScope,
    private val state: MutableState<EventDetails?>,
    private val userApi: BackendUserApi,
    private val viewerId: String
) : Function0<Unit> {
    override fun invoke() {
        // Each invocation forwards the same captured details, scope and viewer id unchanged.
        organizerProfileClick(this.onOpenProfile, this.details, this.context, this.scope, this.state, this.userApi, this.viewerId)
    }
}
