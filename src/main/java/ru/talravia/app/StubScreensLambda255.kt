/*
 * Wraps a handler for a picked ForwardTargetOption, forwarding the captured context, scope, chat
 * and reel APIs, draft text and MutableState holders to stubScreensAction255.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendReelsApi

class StubScreensLambda255(
    private val context: Context,
    private val scope: CoroutineScope,
    private val fwdSearch: MutableState<String>,
    private val fwdPick: MutableState<ForwardTargetOption?>,
    private val fwdBusy: MutableState<Boolean>,
    private val chatsApi: BackendChatsApi,
    private val reelsApi: BackendReelsApi,
    private val fwdDraft: String,
    private val showForwardPick: MutableState<Boolean>,
    private val shareToMessages: MutableState<Boolean>,
) : Function1<ForwardTargetOption?, Unit> {
  /**
   * option may be null and is passed through unchanged, after every captured field. The
   * MutableState objects are the creator's own instances, so any write made through them is
   * visible to it.
   */
  override fun invoke(option: ForwardTargetOption?) {
    stubScreensAction255(
        context,
        scope,
        fwdSearch,
        fwdPick,
        fwdBusy,
        chatsApi,
        reelsApi,
        fwdDraft,
        showForwardPick,
        shareToMessages,
        option,
    )
  }
}
