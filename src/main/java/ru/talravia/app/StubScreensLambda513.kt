/*
 * Holds five strings, an isEnabled flag, fifteen callbacks and a content function, and forwards
 * them with a Composer and an Int to stubScreensLambda513.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/**
 * onLongClick, onReply and onRetry take no argument, while the other twelve callbacks take one.
 * Swapping callbacks of different arity at construction fails to compile. Swapping two callbacks
 * of the same arity compiles silently and misroutes events.
 */
class StubScreensLambda513(
    val first: String,
    val second: String,
    val third: String,
    val fourth: String,
    val fifth: String,
    val isEnabled: Boolean,
    val onClick: Function1<Any?, Any?>,
    val onLongClick: Function0<Any?>,
    val onSelect: Function1<Any?, Any?>,
    val onDismiss: Function1<Any?, Any?>,
    val onConfirm: Function1<Any?, Any?>,
    val onCancel: Function1<Any?, Any?>,
    val content: Function2<Composer, Int, Any?>,
    val onEdit: Function1<Any?, Any?>,
    val onDelete: Function1<Any?, Any?>,
    val onReply: Function0<Any?>,
    val onReport: Function1<Any?, Any?>,
    val onShare: Function1<Any?, Any?>,
    val onSend: Function1<Any?, Any?>,
    val onRetry: Function0<Any?>,
    val onRefresh: Function1<Any?, Any?>,
    val onScroll: Function1<Any?, Any?>,
    val firstFlags: Int,
    val secondFlags: Int,
    val thirdFlags: Int,
) : Function2<Composer, Int, Any?> {
  /**
   * The argument order matches the field order exactly, with firstFlags, secondFlags and
   * thirdFlags placed before p1 and p2.
   */
  override fun invoke(p1: Composer, p2: Int): Any? = stubScreensLambda513(first, second, third, fourth, fifth, isEnabled, onClick, onLongClick, onSelect, onDismiss, onConfirm, onCancel, content, onEdit, onDelete, onReply, onReport, onShare, onSend, onRetry, onRefresh, onScroll, firstFlags, secondFlags, thirdFlags, p1, p2)
}
