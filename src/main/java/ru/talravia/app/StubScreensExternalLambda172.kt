/*
 * Stores twenty-one values fixed at construction and, being a Function2<Composer?, Int, Unit>, can
 * be passed wherever that two-argument function type is expected.
 */
package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/** Forwards the captured values and the composer to [stubScreensContentLambda172]. */
class StubScreensExternalLambda172(
    val title: String,
    val subtitle: String,
    val label: String,
    val placeholder: String,
    val actionLabel: String,
    val enabled: Boolean,
    val onAction: () -> Unit,
    val onTitleChange: (String) -> Unit,
    val onSubtitleChange: (String) -> Unit,
    val content: @Composable () -> Unit,
    val onItemClick: (String) -> Unit,
    val trailing: @Composable () -> Unit,
    val onLeadingClick: (String) -> Unit,
    val onTrailingClick: (String) -> Unit,
    val onSelect: (Int) -> Unit,
    val onDismiss: (String) -> Unit,
    val onConfirm: () -> Unit,
    val onChange: (String) -> Unit,
    val width: Int,
    val height: Int,
    val padding: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        // Arguments go in constructor order, then the Composer? and Int. Many neighbours share a
        // type: five Strings, seven (String) -> Unit callbacks and three Ints. Reordering here or
        // in the callee would still compile but would silently swap values.
        stubScreensContentLambda172(
            title, subtitle, label, placeholder, actionLabel,
            enabled, onAction, onTitleChange, onSubtitleChange, content,
            onItemClick, trailing, onLeadingClick, onTrailingClick, onSelect,
            onDismiss, onConfirm, onChange, width, height,
            padding, p1, p2
        )
    }
}
