/*
 * Renders the confirm button of the delete-account dialog as a composable lambda. On tap it first
 * sets showDeleteDialog to false. If the checked
 * conditions allow it, it marks isDeleting and launches deleteAccountAndSignOut in the given scope. The
 * click handler is cached in the composition and rebuilt only when userId changes or a different
 * scope, userApi, firebaseAuth or context instance arrives.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendUserApi

internal class DeleteAccountConfirmButton(
    private val userId: String,
    private val scope: CoroutineScope,
    private val userApi: BackendUserApi,
    private val firebaseAuth: FirebaseAuth,
    private val context: Context,
    private val showDeleteDialog: MutableState<Boolean>,
    private val isDeleting: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When no argument changed and the composer may skip, the previous output is kept and
        // nothing below runs.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-874790932, changed, -1, "ru.talravia.app.ProfileSettingsAccountScreen.<anonymous> (ProfileSettingsParityScreen.kt:732)")
        }
        composer.startReplaceGroup(-970752644)
        // Uses `or` rather than `||` so every changed call runs each time, since each one also
        // records its value in the composition for the next comparison.
        val invalid = composer.changed(userId) or composer.changedInstance(scope) or composer.changedInstance(userApi) or composer.changedInstance(firebaseAuth) or composer.changedInstance(context)
        var rememberedValue = composer.rememberedValue()
        if (invalid || rememberedValue === Composer.Empty) {
            rememberedValue = {
                showDeleteDialog.value = false
                // Ignore the tap while a deletion is running or no user is known
                if (!isDeleting.value && !userId.isBlank()) {
                    // Set before the coroutine starts rather than inside it, so a quick second tap
                    // already sees a deletion in progress.
                    isDeleting.value = true
                    // The work runs in the scope passed in, so cancelling that scope also cancels
                    // the deletion.
                    scope.launch {
                        deleteAccountAndSignOut(userApi, userId, firebaseAuth, context, isDeleting)
                    }
                }
            }
            // Stores the new handler so later recompositions with unchanged inputs reuse this same
            // instance.
            composer.updateRememberedValue(rememberedValue)
        }
        composer.endReplaceGroup()
        textButtonIn(composer, rememberedValue as Function0<Unit>, ProfileSettingsParitySingletons.deleteAccountConfirmLabel)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
