/*
 * Stores four strings, isEnabled and isVisible flags, thirteen callbacks and a content function,
 * and forwards them with a Composer and an Int to stubScreensLambda515.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/**
 * Here onClick, onLongClick, onDismiss and onReply take no argument, while onRetry takes one,
 * which is the reverse of StubScreensLambda513. Callbacks cannot be moved between the two classes
 * without changing their shape.
 */
class StubScreensLambda515(
    val first: String,
    val second: String,
    val third: String,
    val fourth: String,
    val isEnabled: Boolean,
    val isVisible: Boolean,
    val onClick: Function0<Any?>,
    val onLongClick: Function0<Any?>,
    val onSelect: Function1<Any?, Any?>,
    val onDismiss: Function0<Any?>,
    val onConfirm: Function1<Any?, Any?>,
    val onCancel: Function1<Any?, Any?>,
    val onEdit: Function1<Any?, Any?>,
    val onDelete: Function1<Any?, Any?>,
    val content: Function2<Composer, Int, Any?>,
    val onReply: Function0<Any?>,
    val onReport: Function1<Any?, Any?>,
    val onShare: Function1<Any?, Any?>,
    val onSend: Function1<Any?, Any?>,
    val onRetry: Function1<Any?, Any?>,
    val firstFlags: Int,
    val secondFlags: Int,
    val thirdFlags: Int,
) : Function2<Composer, Int, Any?> {
  /**
   * content sits between onDelete and onReply in both the field list and the call. The three flag
   * values precede p1 and p2.
   */
  override fun invoke(p1: Composer, p2: Int): Any? = stubScreensLambda515(first, second, third, fourth, isEnabled, isVisible, onClick, onLongClick, onSelect, onDismiss, onConfirm, onCancel, onEdit, onDelete, content, onReply, onReport, onShare, onSend, onRetry, firstFlags, secondFlags, thirdFlags, p1, p2)
}
