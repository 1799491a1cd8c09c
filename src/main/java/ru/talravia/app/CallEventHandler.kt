/*
 * Bundles the state holders, backend APIs and fixed identifiers that onCallEvent needs into one
 * object that can be passed where a one-argument function is expected. Each call casts its
 * argument to a Map and passes it last, after every captured field in declaration order, and
 * returns whatever onCallEvent returns. The MutableState holders are shared with whoever built the
 * handler, so a write on either side is seen by the other.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendUserApi

class CallEventHandler(
    val context: Context,
    val scope: CoroutineScope,
    val activePeerChatId: MutableState<*>,
    val allChatsForPick: MutableState<*>,
    val callError: MutableState<*>,
    val activeCallId: MutableState<*>,
    val usersApiPath: String,
    val callsApi: BackendCallsApi,
    val deviceId: String,
    val outgoingOffer: MutableState<*>,
    val outgoingOfferCallId: MutableState<*>,
    val outgoingOfferPeerDeviceId: MutableState<*>,
    val incomingOffer: MutableState<*>,
    val incomingOfferFromDeviceId: MutableState<*>,
    val open: MutableState<*>,
    val startWithVideo: MutableState<*>,
    val direction: MutableState<*>,
    val activeChatId: String,
    val userApi: BackendUserApi,
    val incomingCall: MutableState<*>
) : (Any?) -> Any? {
    /**
     * A null or non-Map argument makes the cast throw before onCallEvent runs, and since most
     * arguments share the type MutableState<*>, swapping two of them still compiles.
     */
    override fun invoke(p: Any?): Any? = onCallEvent(
        context,
        scope,
        activePeerChatId,
        allChatsForPick,
        callError,
        activeCallId,
        usersApiPath,
        callsApi,
        deviceId,
        outgoingOffer,
        outgoingOfferCallId,
        outgoingOfferPeerDeviceId,
        incomingOffer,
        incomingOfferFromDeviceId,
        open,
        startWithVideo,
        direction,
        activeChatId,
        userApi,
        incomingCall,
        p as Map<*, *>,
    )
}
