/*
 * Wraps onPublicChatLauncherAction as a no-argument callback that carries a flag, a Context, an
 * activity result launcher, eleven mutable states and a string. It holds no coroutine scope or
 * backend API, only the launcher and UI state.
 */
package ru.talravia.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class PublicChatLauncherAction(
    val flag: Boolean,
    val context: Context,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val text: String,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val ninthState: MutableState<*>,
    val tenthState: MutableState<*>,
    val eleventhState: MutableState<*>,
) : () -> Any? {
    override fun invoke(): Any? {
        // The launcher's type parameters are star-projected, so this class passes it through
        // without knowing its input or result types.
        return onPublicChatLauncherAction(
            this.flag,
            this.context,
            this.launcher,
            this.firstState,
            this.secondState,
            this.text,
            this.thirdState,
            this.fourthState,
            this.fifthState,
            this.sixthState,
            this.seventhState,
            this.eighthState,
            this.ninthState,
            this.tenthState,
            this.eleventhState
        )
    }
}
