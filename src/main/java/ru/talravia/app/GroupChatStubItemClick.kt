package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.PublicUserSummary

/**
 * Opens a listed participant's profile by username and closes the chat's settings; a participant
 * without a known username only gets a toast.
 */
internal class GroupChatStubItemClick(
    private val userId: String,
    private val onOpenProfile: (String) -> Unit,
    private val participantsById: MutableState<Map<String, PublicUserSummary>>,
    private val context: Context,
    private val channelManagementSheetMode: MutableState<ChannelManagementSheetMode>,
    private val isGroupSettingsVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val username = participantsById.value[userId]?.username?.trim().orEmpty()
        if (username.isEmpty()) {
            toast(context, "Профиль недоступен")
            return
        }
        isGroupSettingsVisible.value = false
        onOpenProfile(username)
    }
}
