/*
 * Pairs a success flag with the highlight, which may be null.
 */
package ru.talravia.core.network

data class StoryHighlightMutationResult(
    val ok: Boolean,
    val highlight: StoryHighlight?,
)
