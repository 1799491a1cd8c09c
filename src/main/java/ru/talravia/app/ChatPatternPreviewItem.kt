/*
 * Draws the preview for one chat pattern row. Unlike the gradient preview, it reads the currently
 * selected gradient from selectedChatGradient and pairs it with this row's pattern option.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ChatPatternPreviewItem(
    private val option: ChatPatternOption,
    private val isDark: Boolean,
    private val selectedChatGradient: MutableState<ChatGradientOption>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-369402863, changed, -1, "ru.talravia.app.ProfileSettingsAppearanceScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileSettingsParityScreen.kt:2419)")
        }
        // The state is read here, when the lambda runs, rather than captured as a value, so each
        // composition uses the current selection.
        ChatAppearancePreview(selectedChatGradient.value, option, null, isDark, composer, 384)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
