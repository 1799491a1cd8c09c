/*
 * A disposable effect result whose dispose does nothing at all.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

private class NoopDispose : DisposableEffectResult {
  override fun dispose() {}
}
