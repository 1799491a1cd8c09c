/*
 * Draws the preview shown in one row of the chat gradient list by calling ChatAppearancePreview
 * with this row's option and the dark flag. ChatGradientOptionsColumn wraps it with
 * composableLambda under the same key.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ChatAppearancePreviewItem(
    private val option: ChatGradientOption,
    private val isDark: Boolean
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1688539608, changed, -1, "ru.talravia.app.ProfileSettingsAppearanceScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileSettingsParityScreen.kt:2395)")
        }
        // The pattern and third arguments stay null, unlike ChatPatternPreviewItem, which passes a
        // pattern option here.
        ChatAppearancePreview(option, null, null, isDark, composer, 432)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
