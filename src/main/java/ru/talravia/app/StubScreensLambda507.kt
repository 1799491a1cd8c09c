/*
 * Packages a title, two lists, an index, nullable minValue, maxValue and step values, text fields,
 * four flags, five callbacks and a nested content function, and forwards them with a Composer and
 * an Int to stubScreensLambda507.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

class StubScreensLambda507(
    val title: String,
    val items: List<Any?>,
    val index: Int,
    val options: List<Any?>,
    val label: String,
    val minValue: Int?,
    val isEnabled: Boolean,
    val onChange: Function1<Any?, Any?>,
    val maxValue: Int?,
    val isChecked: Boolean,
    val step: Int?,
    val isSelected: Boolean,
    val hint: String,
    val subtitle: String,
    val description: String,
    val isVisible: Boolean,
    val onClick: Function0<Any?>,
    val onDismiss: Function1<Any?, Any?>,
    val onConfirm: Function1<Any?, Any?>,
    val onCancel: Function1<Any?, Any?>,
    val content: Function2<Composer, Int, Any?>,
    val first: Int,
    val second: Int,
    val third: Int,
    val fourth: Int,
) : Function2<Composer, Int, Any?> {
  /**
   * minValue, maxValue and step reach the function exactly as stored, null included. first to
   * fourth follow content, and p1 and p2 end the argument list.
   */
  override fun invoke(p1: Composer, p2: Int): Any? = stubScreensLambda507(title, items, index, options, label, minValue, isEnabled, onChange, maxValue, isChecked, step, isSelected, hint, subtitle, description, isVisible, onClick, onDismiss, onConfirm, onCancel, content, first, second, third, fourth, p1, p2)
}
