/*
 * Holds what stubScreensLambda522 needs when it receives a LazyListScope: three lists, six
 * strings, four Long values, an isOpen flag, eight callbacks, twenty-four MutableState holders and
 * a Context. The scope is handed on as the last argument, so the function can declare entries
 * inside the lazy list builder. The same holders are passed each time the builder runs, so entries
 * built on different runs see the same state objects.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * width, height, spacing and padding are stored as Long and passed through unchanged. Nothing here
 * checks their range.
 */
class StubScreensLambda522(
    val items: List<Any?>,
    val options: List<Any?>,
    val isLoading: MutableState<Any?>,
    val token: String,
    val selected: MutableState<Any?>,
    val onAction: Function1<Any?, Any?>,
    val width: Long,
    val onRetry: Function0<Any?>,
    val expanded: MutableState<Any?>,
    val visible: MutableState<Any?>,
    val height: Long,
    val title: String,
    val isOpen: Boolean,
    val spacing: Long,
    val subtitle: String,
    val onSelect: Function1<Any?, Any?>,
    val hint: String,
    val label: String,
    val padding: Long,
    val onDismiss: Function0<Any?>,
    val onConfirm: Function0<Any?>,
    val results: List<Any?>,
    val context: Context,
    val error: MutableState<Any?>,
    val page: MutableState<Any?>,
    val hasMore: MutableState<Any?>,
    val isRefreshing: MutableState<Any?>,
    val scrollPosition: MutableState<Any?>,
    val loaded: MutableState<Any?>,
    val counter: MutableState<Any?>,
    val liked: MutableState<Any?>,
    val followed: MutableState<Any?>,
    val muted: MutableState<Any?>,
    val sent: MutableState<Any?>,
    val draft: MutableState<Any?>,
    val saved: MutableState<Any?>,
    val reported: MutableState<Any?>,
    val text: String,
    val onChange: Function1<Any?, Any?>,
    val onScroll: Function1<Any?, Any?>,
    val pinned: MutableState<Any?>,
    val blocked: MutableState<Any?>,
    val shared: MutableState<Any?>,
    val archived: MutableState<Any?>,
    val starred: MutableState<Any?>,
    val onRefresh: Function1<Any?, Any?>,
    val hidden: MutableState<Any?>,
) : Function1<LazyListScope, Any?> {
  // All forty-seven stored values precede p. items, options and results are typed as read-only
  // List, unlike the MutableState holders, so this object offers no way to change them, and the
  // same list references are passed on every call.
  override fun invoke(p: LazyListScope): Any? = stubScreensLambda522(items, options, isLoading, token, selected, onAction, width, onRetry, expanded, visible, height, title, isOpen, spacing, subtitle, onSelect, hint, label, padding, onDismiss, onConfirm, results, context, error, page, hasMore, isRefreshing, scrollPosition, loaded, counter, liked, followed, muted, sent, draft, saved, reported, text, onChange, onScroll, pinned, blocked, shared, archived, starred, onRefresh, hidden, p)
}
