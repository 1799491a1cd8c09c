/*
 * Packages conversation and user ids, a list of ComposeContentBlock, two flags, four callbacks and
 * two Int values. On invoke it forwards them, with the Composer and change mask, to
 * stubScreensAction282.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2

class StubScreensLambda282(
    private val conversationId: String,
    private val currentUserId: String,
    private val authorUserId: (String) -> Unit,
    private val visible: List<ComposeContentBlock>,
    private val isComplaint: Boolean,
    private val isLoading: Boolean,
    private val onDismiss: String,
    private val label: () -> Unit,
    private val label1: () -> Unit,
    private val onSubmitted: (String) -> Unit,
    private val authorUserId1: Int,
    private val isLoading1: Int,
  ) : Function2<Composer?, Int, Unit> {
  /**
   * visible is forwarded as the same List reference. label and label1 are both () -> Unit, so
   * their order in this call decides which callback the callee gets.
   */
  override fun invoke(composer: Composer?, changed: Int) {
    stubScreensAction282(
        conversationId,
        currentUserId,
        authorUserId,
        visible,
        isComplaint,
        isLoading,
        onDismiss,
        label,
        label1,
        onSubmitted,
        authorUserId1,
        isLoading1,
        composer,
        changed,
    )
  }
}
