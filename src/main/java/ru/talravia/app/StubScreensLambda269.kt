/*
 * Carries the same nineteen fields, in the same order and with the same types, as
 * StubScreensLambda268. On invoke it passes them with the Composer and change mask to
 * stubScreensAction269 instead.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/**
 * Because the field list mirrors StubScreensLambda268 but targets a different function, a change
 * to one wrapper's fields is not reflected in the other. Six Function1<Boolean, Unit> callbacks
 * and two Function2<String, String, Unit> callbacks are distinguished here only by position.
 */
class StubScreensLambda269(
    private val conversationId: String,
    private val currentUserId: String,
    private val authorUserId: String,
    private val messageId: String,
    private val isComplaint: Boolean,
    private val isLoading: Boolean,
    private val onDismiss: Function1<Boolean, Unit>,
    private val label: Function1<String, Unit>,
    private val setLoading: Function2<String, String, Unit>,
    private val onSubmitted: Function1<Boolean, Unit>,
    private val authorUserId1: Function1<Boolean, Unit>,
    private val isLoading1: Function1<Boolean, Unit>,
    private val onDismiss1: Function1<Boolean, Unit>,
    private val label1: Function0<Unit>,
    private val authorId: Function1<Boolean, Unit>,
    private val onAction: Function2<String, String, Unit>,
    private val setLoading1: Int,
    private val onSubmitted1: Int,
    private val authorUserId2: Int,
  ) : Function2<Composer?, Int, Unit> {
  override fun invoke(composer: Composer?, changed: Int) {
    // Passes all nineteen fields positionally, then composer and changed, for 21 arguments
    // matching stubScreensAction269's parameter order.
    stubScreensAction269(
        conversationId,
        currentUserId,
        authorUserId,
        messageId,
        isComplaint,
        isLoading,
        onDismiss,
        label,
        setLoading,
        onSubmitted,
        authorUserId1,
        isLoading1,
        onDismiss1,
        label1,
        authorId,
        onAction,
        setLoading1,
        onSubmitted1,
        authorUserId2,
        composer,
        changed,
    )
  }
}
