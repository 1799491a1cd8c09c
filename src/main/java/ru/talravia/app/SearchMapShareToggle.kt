/*
 * A click handler that adds the target's key to the selected set or removes it.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

internal class SearchMapShareToggle(
    private val target: SearchMapShareTarget,
    private val state: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // With {a} and key b the result is {a, b}, and pressing again gives {a}.
        state.value = if (state.value.contains(target.key)) {
            state.value - target.key
        } else {
            state.value + target.key
        }
    }
}
