/*
 * Has the same forty-four fields as StubScreensExternalLambda213, fixed at construction, but as a
 * Function2<Composer?, Int, Unit> it forwards to stubScreensContentLambda215 instead.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/** Forwards the captured values and the composer to [stubScreensContentLambda215]. */
class StubScreensExternalLambda215(
    val title: String,
    val subtitle: String,
    val items: List<*>,
    val options: Map<String, String>,
    val placeholder: String,
    val hint: String,
    val enabled: Boolean,
    val checked: Boolean,
    val expanded: Boolean,
    val onPrimary: () -> Unit,
    val onSecondary: () -> Unit,
    val onTertiary: () -> Unit,
    val onDismiss: () -> Unit,
    val onSelect: (Int) -> Unit,
    val loading: Boolean,
    val visible: Boolean,
    val tag: String,
    val label: String,
    val description: String,
    val selectable: Boolean,
    val width: Int,
    val height: Int,
    val padding: Int,
    val bordered: Boolean,
    val rounded: Boolean,
    val elevated: Boolean,
    val dark: Boolean,
    val clickable: Boolean,
    val focusable: Boolean,
    val onValueChange: (String) -> Unit,
    val onCancel: () -> Unit,
    val onConfirm: () -> Unit,
    val onBack: () -> Unit,
    val onNext: () -> Unit,
    val onRetry: () -> Unit,
    val onClear: () -> Unit,
    val onRefresh: () -> Unit,
    val onLoad: () -> Unit,
    val marginStart: Int,
    val marginEnd: Int,
    val marginTop: Int,
    val marginBottom: Int,
    val maxLines: Int,
    val minLines: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Nothing is computed or checked here. items, options and every callback reach the callee
     * exactly as stored, with no test for an empty list or map, and the result is Unit.
     */
    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        // Order is constructor order with the Composer? and Int at the end. Twelve Booleans,
        // twelve () -> Unit callbacks, nine Ints and seven Strings sit side by side, so a
        // misplaced argument of the same type compiles and goes unnoticed.
        stubScreensContentLambda215(
            title, subtitle, items, options, placeholder,
            hint, enabled, checked, expanded, onPrimary,
            onSecondary, onTertiary, onDismiss, onSelect, loading, visible,
            tag, label, description, selectable, width,
            height, padding, bordered, rounded, elevated,
            dark, clickable, focusable, onValueChange, onCancel,
            onConfirm, onBack, onNext, onRetry, onClear, onRefresh,
            onLoad, marginStart, marginEnd, marginTop, marginBottom,
            maxLines, minLines, p1, p2
        )
    }
}
