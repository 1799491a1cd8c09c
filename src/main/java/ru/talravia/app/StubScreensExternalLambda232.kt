/*
 * Fixes fourteen values at construction and acts as a Function2<Composer?, Int, Unit> that passes
 * them, unchanged, to stubScreensContentLambda232.
 */
package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/** Forwards the captured values and the composer to [stubScreensContentLambda232]. */
class StubScreensExternalLambda232(
    val title: String,
    val subtitle: String,
    val caption: String,
    val label: String,
    val hint: String,
    val enabled: Boolean,
    val onClick: () -> Unit,
    val onChange: (String) -> Unit,
    val onSelect: (Int) -> Unit,
    val onDismiss: (String) -> Unit,
    val onBack: (String) -> Unit,
    val content: @Composable () -> Unit,
    val width: Int,
    val height: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Each call forwards the same stored fields, so only the Composer? and Int change from one
     * call to the next.
     */
    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        // Argument order is the constructor order plus the two invoke arguments. Same-typed
        // neighbours, such as the Strings and the (String) -> Unit callbacks, would swap silently
        // if reordered.
        stubScreensContentLambda232(
            title, subtitle, caption, label, hint,
            enabled, onClick, onChange, onSelect, onDismiss,
            onBack, content, width, height, p1, p2
        )
    }
}
