/*
 * Renders the add chip in the highlights strip, handing it a click lambda cached in the
 * composition so the chip keeps the same instance until onAddClick changes.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class HighlightAddChipContent(

    private val onAddClick: (() -> Unit)?,

) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {

        // The whole body is skipped when the changed flags mark the inputs as unchanged and the
        // composer allows skipping.
        if (changed and 0x11 == 0x10 && composer.skipping) {

            composer.skipToGroupEnd()

        } else {

            if (isTraceInProgress()) {

                traceEventStart(-861096088, changed, -1, "ru.talravia.app.ProfileHighlightsStrip.<anonymous>.<anonymous>.<anonymous> (StubScreens.kt:33421)")

            }

            composer.startReplaceGroup(-381899800)

            val invalid = composer.changed(onAddClick)

            val function = onAddClick

            var remembered = composer.rememberedValue()

            // The wrapper is rebuilt when onAddClick differs from the last composition or nothing
            // is stored yet; a null onAddClick yields a lambda that does nothing.
            if (invalid || remembered === Composer.Empty) {

                val onAdd: () -> Unit = { function?.invoke() }

                remembered = onAdd

                composer.updateRememberedValue(remembered)

            }

            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit

            composer.endReplaceGroup()

            ProfileHighlightAddChip(onClick, composer, 0)

            if (isTraceInProgress()) {

                traceEventEnd()

            }

        }

    }

}
