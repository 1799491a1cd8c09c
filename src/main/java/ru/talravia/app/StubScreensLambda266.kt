/*
 * Captures a post id, author id, author name, content snippet, complaint and loading flags, five
 * callbacks and three Int values, and forwards them with the Composer and change mask to
 * stubScreensAction266.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class StubScreensLambda266(
    private val postId: String,
    private val authorUserId: String,
    private val authorName: String,
    private val contentSnippet: String,
    private val isComplaint: Boolean,
    private val isLoading: Boolean,
    private val onDismiss: Function1<Boolean, Unit>,
    private val label: Function1<String, Unit>,
    private val authorId: Function1<String, Unit>,
    private val setLoading: Function1<Boolean, Unit>,
    private val onSubmitted: Function2<String, String, Unit>,
    private val authorUserId1: Int,
    private val isLoading1: Int,
    private val onDismiss1: Int,
  ) : Function2<Composer?, Int, Unit> {
  /**
   * Field order is argument order. onDismiss and setLoading are both Function1<Boolean, Unit>, and
   * label and authorId are both Function1<String, Unit>, so swapping either pair compiles without
   * error.
   */
  override fun invoke(composer: Composer?, changed: Int) {
    stubScreensAction266(
        postId,
        authorUserId,
        authorName,
        contentSnippet,
        isComplaint,
        isLoading,
        onDismiss,
        label,
        authorId,
        setLoading,
        onSubmitted,
        authorUserId1,
        isLoading1,
        onDismiss1,
        composer,
        changed,
    )
  }
}
