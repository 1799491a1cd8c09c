/*
 * Click action that stores its fixed cover time into the shared selected-time state.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

class SelectCoverTimeAction(private val timeMs: Long, private val selectedTimeMs: MutableState<Long>) : () -> Unit{
    override fun invoke() {
        selectedTimeMs.value = timeMs
    }
}
