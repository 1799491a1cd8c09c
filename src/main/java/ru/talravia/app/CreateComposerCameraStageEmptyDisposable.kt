/*
 * A DisposableEffectResult whose dispose call does nothing at all.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

private class CreateComposerCameraStageEmptyDisposable : DisposableEffectResult {
  override fun dispose() = Unit
}
