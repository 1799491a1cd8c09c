/*
 * Captures ten values at construction and, when called with no arguments, passes them unchanged
 * and in constructor order to invokeLambda22, so the group can be handed wherever a () -> Unit
 * callback is expected.
 */
package ru.talravia.feature.auth

import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi

internal class AuthRouteExternalSyntheticLambda22(
    private val flag: Boolean,
    private val action: (Any?, Any?) -> Unit,
    private val scope: CoroutineScope,
    private val stateA: MutableState<Any?>,
    private val stateB: MutableState<Any?>,
    private val stateC: MutableState<Any?>,
    private val api: BackendUserApi,
    private val onResult: (Any?) -> Unit,
    private val auth: FirebaseAuth,
    private val stateD: MutableState<Any?>
) : () -> Unit {

    /**
     * Every call reuses the same captured references, so writes made through the MutableState
     * fields stay visible between calls.
     */
    override fun invoke() {
        invokeLambda22(
            flag,
            action,
            scope,
            stateA,
            stateB,
            stateC,
            api,
            onResult,
            auth,
            stateD
        )
    }
}
