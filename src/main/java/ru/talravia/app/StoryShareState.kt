package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.PublicUserSummary

// Reads and writes of the story share sheet's states, named after what they hold.

/** Keys of the share targets the viewer ticked. */
internal fun readSelectedShareKeys(selectedShareKeys: MutableState<Set<String>>): Set<String> = selectedShareKeys.value

/** The chats the story can be shared into. */
internal fun readShareTargets(shareTargets: MutableState<List<StoryShareTarget>>): List<StoryShareTarget> = shareTargets.value

/** The signed-in viewer's profile, null until loaded. */
internal fun readViewer(viewer: MutableState<PublicUserSummary?>): PublicUserSummary? = viewer.value

/** Whether the story is being sent. */
internal fun readSending(isSending: MutableState<Boolean>): Boolean = isSending.value

/** Marks whether the story is being sent. */
internal fun setSending(isSending: MutableState<Boolean>, sending: Boolean) {
    isSending.value = sending
}

/** Shows or hides the share sheet. */
internal fun setShareSheetVisible(isShareSheetVisible: MutableState<Boolean>, visible: Boolean) {
    isShareSheetVisible.value = visible
}

/** Sets the message shown at the top of the story viewer. */
internal fun setTopStateMessage(topStateMessage: MutableState<String>, message: String) {
    topStateMessage.value = message
}
