/*
 * Sets the shared active-video state to the given post id; null clears it.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

internal fun activeVideoPostIdChanged(activeVideoPostId: MutableState<String?>, postId: String?) {
    activeVideoPostId.value = postId
}
