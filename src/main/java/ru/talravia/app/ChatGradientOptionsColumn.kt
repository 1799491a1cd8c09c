/*
 * Lays out the chat gradient choices inside a column, one row per ChatGradientOption value in
 * declaration order. Each row gets its title and a selected flag, computed by comparing the option
 * with the value read from selectedChatGradient. It also gets a remembered
 * preview and a click handler that passes preferences, both states and the option to
 * saveChatGradient. Dividers go only between rows.
 */
package ru.talravia.app

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda

internal class ChatGradientOptionsColumn(
    private val preferences: SharedPreferences,
    private val selectedChatGradient: MutableState<ChatGradientOption>,
    private val isDark: Boolean,
    private val chatWallpaperPath: MutableState<String>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(707549590, changed, -1, "ru.talravia.app.ProfileSettingsAppearanceScreen.<anonymous>.<anonymous>.<anonymous> (ProfileSettingsParityScreen.kt:2390)")
        }
        val chatStyleOptions = ChatGradientOption.values()
        var index = 0
        for (option in chatStyleOptions) {
            // i holds the next index; index keeps the current one until after the divider check.
            val i = index + 1
            val title = option.title
            val selected = selectedChatGradient.value == option
            // The preview lambda is remembered by the composer, so the row receives the same
            // instance across recompositions.
            val preview = composableLambda(composer, -1688539608, true, ChatAppearancePreviewItem(option, isDark)) as Function2<Composer, Int, Any?>
            composer.startReplaceGroup(1692363313)
            // The handler is rebuilt only when a different preferences instance arrives or this
            // position now holds a different option.
            val invalid = composer.changedInstance(preferences) or composer.changed(option)
            var rememberedValue = composer.rememberedValue()
            if (invalid || rememberedValue === Composer.Empty) {
                rememberedValue = {
                    saveChatGradient(preferences, selectedChatGradient, chatWallpaperPath, option)
                }
                composer.updateRememberedValue(rememberedValue)
            }
            composer.endReplaceGroup()
            AppearanceChatStyleRow(title, selected, preview, rememberedValue as Function0<Unit>, composer, 384)
            // For example, with three options the dividers follow indices 0 and 1 only; the
            // replace group keeps the conditional call's slots aligned.
            composer.startReplaceGroup(1331438184)
            // Dividers only between rows, not after the last one
            if (index != ChatGradientOption.values().lastIndex) {
                InsetDivider(composer, 0)
            }
            composer.endReplaceGroup()
            index = i
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
