/*
 * Hides the video cover picker by clearing its shared visibility flag.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

internal fun hideVideoCoverPicker(
    showVideoCoverPicker: MutableState<Boolean>
) {
    showVideoCoverPicker.value = false
}
