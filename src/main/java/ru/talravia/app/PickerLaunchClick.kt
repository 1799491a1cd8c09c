/*
 * Holds two activity launchers and the state holders that onPickerLaunchClick reads so it can be
 * passed where a no-argument function is expected. Each call forwards them in declaration order.
 */
package ru.talravia.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class PickerLaunchClick(
    val context: Context,
    val allChatsPickerLauncher: ManagedActivityResultLauncher<*, *>,
    val showSettingsMenu: MutableState<*>,
    val allChatsForPick: MutableState<*>,
    val isCreatingGroup: MutableState<*>,
    val allChatsPickerLauncher2: ManagedActivityResultLauncher<*, *>,
    val invitesExpanded: MutableState<*>,
    val allChatsForPickerAction: MutableState<*>
) : () -> Any? {
    /**
     * allChatsPickerLauncher and allChatsPickerLauncher2 share a type, so swapping them here
     * compiles but launches the other picker.
     */
    override fun invoke(): Any? = onPickerLaunchClick(
        context,
        allChatsPickerLauncher,
        showSettingsMenu,
        allChatsForPick,
        isCreatingGroup,
        allChatsPickerLauncher2,
        invitesExpanded,
        allChatsForPickerAction,
    )
}
