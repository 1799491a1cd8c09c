/*
 * Zero-argument callback that forwards its captured highlight to onHighlightClick, so the chip's
 * click needs no arguments.
 */
package ru.talravia.app

import ru.talravia.core.network.StoryHighlight

internal class HighlightClickAction(

    private val onHighlightClick: (StoryHighlight) -> Unit,

    private val highlight: StoryHighlight,

) : Function0<Unit> {

    override fun invoke() {

        onHighlightClick(highlight)

    }

}
