/*
 * Bundles a chat message, an isMine flag, a stories API client, request values such as token, url,
 * params and id, and nine callbacks into one object that can be called with a Compose Composer and
 * an Int, so the work in the top-level stubScreensLambda484 can run later inside composition.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.PrivateChatMessage

class StubScreensLambda484(
    val title: String,
    val message: PrivateChatMessage,
    val isMine: Boolean,
    val userName: String,
    val storiesApi: BackendStoriesApi,
    val token: String,
    val url: String,
    val params: Map<*, *>,
    val id: String,
    val enabled: Boolean,
    val onClick: Function1<Any?, Any?>,
    val onLongClick: Function0<Any?>,
    val onDismiss: Function0<Any?>,
    val onSend: Function1<Any?, Any?>,
    val onEdit: Function1<Any?, Any?>,
    val onDelete: Function1<Any?, Any?>,
    val onReply: Function1<Any?, Any?>,
    val onReport: Function1<Any?, Any?>,
    val onSelect: Function1<Any?, Any?>,
    val first: Int,
    val second: Int,
    val third: Int,
) : Function2<Composer, Int, Any?> {
  /**
   * Every call passes all twenty-two stored values in declaration order, with p1 and p2 appended
   * last.
   */
  override fun invoke(p1: Composer, p2: Int): Any? = stubScreensLambda484(title, message, isMine, userName, storiesApi, token, url, params, id, enabled, onClick, onLongClick, onDismiss, onSend, onEdit, onDelete, onReply, onReport, onSelect, first, second, third, p1, p2)
}
