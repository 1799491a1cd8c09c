/*
 * Draws one story highlight in a lazy list: it looks up the item by index, binds long-press and
 * click callbacks to that highlight, caches them in the composition and passes them to
 * ProfileHighlightChip. Each callback sits in its own replace group and is rebuilt only when its
 * handler or the highlight instance changes.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import ru.talravia.core.network.StoryHighlight

class HighlightItemContent(

    private val items: List<Any?>,

    private val onHighlightLongPress: ((StoryHighlight) -> Unit)?,

    private val onHighlightClick: (StoryHighlight) -> Unit,

) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changedFlags: Int) {

        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")

        var changed = changedFlags

        // When the caller left the itemScope bits unset, the scope is compared now: 4 records a
        // change, 2 records none.
        if (changedFlags and 6 == 0) {

            changed = changed or if (composer.changed(itemScope)) 4 else 2

        }

        // The same applies to index: 0x20 if it changed since the last composition, 0x10 if not.
        if (changedFlags and 0x30 == 0) {

            changed = changed or if (composer.changed(index)) 0x20 else 0x10

        }

        // The item is composed unless every checked input is marked unchanged and the composer
        // allows skipping; otherwise skipToGroupEnd keeps the previous output.
        if ((changed and 0x93 != 146 || !composer.skipping)) {

            if (isTraceInProgress()) {

                traceEventStart(-632812321, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")

            }

            // The cast throws if the list holds anything other than a StoryHighlight at this
            // index.
            val highlight = items[index] as StoryHighlight

            composer.startReplaceGroup(1046181040)

            val longPressHandler = onHighlightLongPress

            composer.startReplaceGroup(-381891473)

            // This stays null when no long-press handler is given, so the chip gets no long-press
            // action.
            val onLongPress: (() -> Unit)?

            if (longPressHandler != null) {

                composer.startReplaceGroup(-381889805)

                // changedInstance compares by identity, so an equal but new highlight object still
                // rebuilds the callback.
                val invalid = composer.changed(longPressHandler) or composer.changedInstance(highlight)

                var remembered = composer.rememberedValue()

                if (invalid || remembered === Composer.Empty) {

                    remembered = LongPressHighlightAction(longPressHandler, highlight)

                    composer.updateRememberedValue(remembered)

                }

                @Suppress("UNCHECKED_CAST")
                onLongPress = remembered as () -> Unit

                composer.endReplaceGroup()

            } else {

                onLongPress = null

            }

            composer.endReplaceGroup()

            composer.startReplaceGroup(-381885617)

            val clickInvalid = composer.changed(onHighlightClick) or composer.changedInstance(highlight)

            var rememberedClick = composer.rememberedValue()

            if (clickInvalid || rememberedClick === Composer.Empty) {

                rememberedClick = HighlightClickAction(onHighlightClick, highlight)

                composer.updateRememberedValue(rememberedClick)

            }

            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedClick as () -> Unit

            composer.endReplaceGroup()

            ProfileHighlightChip(highlight, onLongPress, onClick, composer, 0, 0)

            composer.endReplaceGroup()

            if (isTraceInProgress()) {

                traceEventEnd()

            }

        } else {

            composer.skipToGroupEnd()

        }

    }

}
