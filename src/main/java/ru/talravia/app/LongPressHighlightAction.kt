/*
 * Zero-argument long-press callback that hands its captured highlight to onHighlightLongPress.
 */
package ru.talravia.app

import ru.talravia.core.network.StoryHighlight

internal class LongPressHighlightAction(

    private val onHighlightLongPress: (StoryHighlight) -> Unit,

    private val highlight: StoryHighlight,

) : Function0<Unit> {

    override fun invoke() {

        onHighlightLongPress(highlight)

    }

}
