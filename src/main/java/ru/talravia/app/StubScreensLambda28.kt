/*
 * Captures eleven MutableState holders, a coroutine scope, chat and user APIs, a token and a
 * Context. On a no-argument invoke it passes all sixteen values, in declaration order, to
 * stubScreensAction28.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

/**
 * Unlike StubScreensLambda255, fwdDraft here is a MutableState<String> rather than a String. The
 * callee therefore receives the live holder instead of a value captured at construction.
 */
class StubScreensLambda28(
    private val gotItShown: MutableState<Boolean>,
    private val fwdSearch: MutableState<String>,
    private val showForwardPick: MutableState<Boolean>,
    private val fwdPick: MutableState<ForwardTargetOption?>,
    private val scope: CoroutineScope,
    private val fwdBusy: MutableState<Boolean>,
    private val chatsApi: BackendChatsApi,
    private val jwt: String,
    private val fwdDraft: MutableState<String>,
    private val userApi: BackendUserApi,
    private val shareToMessages: MutableState<Boolean>,
    private val shareExternalBusy: MutableState<Boolean>,
    private val forwardAction: MutableState<MessageActionItem?>,
    private val reportAction: MutableState<MessageActionItem?>,
    private val bottomLabel: MutableState<String>,
    private val kb: Context,
  ) : Function0<Unit> {
  /**
   * Nothing is read or written here. Shared state changes can happen only inside
   * stubScreensAction28, through the same MutableState instances the creator holds.
   */
  override fun invoke() {
    stubScreensAction28(
        gotItShown,
        fwdSearch,
        showForwardPick,
        fwdPick,
        scope,
        fwdBusy,
        chatsApi,
        jwt,
        fwdDraft,
        userApi,
        shareToMessages,
        shareExternalBusy,
        forwardAction,
        reportAction,
        bottomLabel,
        kb,
    )
  }
}
