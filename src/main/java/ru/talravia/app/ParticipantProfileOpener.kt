/*
 * Builds a no-argument callback that delays all work until it is called. Each call forwards the
 * captured user ID and state holders to openParticipantProfileFromSettings.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.PublicUserSummary

/**
 * Returns a lambda that opens the given participant's profile from the settings sheet.
 */
fun createParticipantProfileOpener(
    userId: String,
    onOpenProfile: (String) -> Unit,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    context: Context,
    channelManagementSheetMode: MutableState<ChannelManagementSheetMode?>,
    isGroupSettingsVisible: MutableState<Boolean>,
): () -> Unit {
    // The closure captures the MutableState holders, not their values, so each call sees whatever
    // those holders hold at that moment.
    return {
        openParticipantProfileFromSettings(
            onOpenProfile = onOpenProfile,
            participantsById = participantsById,
            context = context,
            channelManagementSheetMode = channelManagementSheetMode,
            isGroupSettingsVisible = isGroupSettingsVisible,
            userId = userId
        )
    }
}
