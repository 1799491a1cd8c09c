/*
 * Adapts toast(context, message) into a (String) -> Unit callback bound to one Context.
 */
package ru.talravia.app

import android.content.Context

internal class GroupChatToastCallback(private val context: Context) : (String) -> Unit {
  override fun invoke(it: String) {
      toast(context, it)
  }
}
