/*
 * Gathers a Context, a fixed string, one Boolean state, two BackendAccountSettings states, eight
 * String states and a state holding a list of BackendStory, and passes all of them plus a
 * call-time Boolean to stubScreensLambda91.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * firstSettingsState and secondSettingsState have the same type and are kept apart only by
 * position, as are the eight String states, so reordering the arguments in the call below would
 * silently cross their values.
 */
class StubScreensKtExternalSyntheticLambda91(val firstTextState: MutableState<String?>,
                                             val context: Context,
                                             val flagState: MutableState<Boolean>,
                                             val firstSettingsState: MutableState<BackendAccountSettings?>,
                                             val text: String,
                                             val secondTextState: MutableState<String?>,
                                             val thirdTextState: MutableState<String?>,
                                             val fourthTextState: MutableState<String?>,
                                             val fifthTextState: MutableState<String?>,
                                             val secondSettingsState: MutableState<BackendAccountSettings?>,
                                             val sixthTextState: MutableState<String?>,
                                             val seventhTextState: MutableState<String?>,
                                             val eighthTextState: MutableState<String?>,
                                             val storiesState: MutableState<List<BackendStory>>) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        // A null argument fails the Boolean cast.
        return stubScreensLambda91(this.firstTextState, this.context, this.flagState, this.firstSettingsState, this.text, this.secondTextState, this.thirdTextState, this.fourthTextState, this.fifthTextState, this.secondSettingsState, this.sixthTextState, this.seventhTextState, this.eighthTextState, this.storiesState, value as Boolean)
    }
}
