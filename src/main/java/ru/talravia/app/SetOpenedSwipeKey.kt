/*
 * Callback that stores the given swipe row key, or null, in shared state.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

internal class SetOpenedSwipeKey(
    private val openedSwipeRowKey: MutableState<String?>,
) : (String?) -> Unit {
    override fun invoke(key: String?) {
        openedSwipeRowKey.value = key
    }
}
