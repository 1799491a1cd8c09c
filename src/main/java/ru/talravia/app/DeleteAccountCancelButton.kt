/*
 * Renders the cancel button of the delete-account dialog. Its only action sets showDeleteDialog
 * to false, as the confirm button does first.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class DeleteAccountCancelButton(
    private val showDeleteDialog: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(2014984686, changed, -1, "ru.talravia.app.ProfileSettingsAccountScreen.<anonymous> (ProfileSettingsParityScreen.kt:762)")
        }
        composer.startReplaceGroup(-970704661)
        var rememberedValue = composer.rememberedValue()
        // No other inputs are compared, so the handler is built only when the slot is still empty
        // and is then reused on every recomposition.
        if (rememberedValue === Composer.Empty) {
            rememberedValue = {
                showDeleteDialog.value = false
            }
            composer.updateRememberedValue(rememberedValue)
        }
        composer.endReplaceGroup()
        // The content comes from a shared singleton lambda, so the label is not rebuilt on each
        // pass.
        textButtonIn(composer, rememberedValue as Function0<Unit>, ProfileSettingsParitySingletons.deleteAccountCancelLabel)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
