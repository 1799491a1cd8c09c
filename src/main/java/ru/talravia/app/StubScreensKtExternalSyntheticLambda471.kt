/*
 * Passes a Uri, four Long values color through color3, an action, a content function of the same
 * (Composer, Int) shape and an Int into stubScreensLambda471, followed by the Composer and changed
 * value it receives.
 */
package ru.talravia.app

import android.net.Uri
import androidx.compose.runtime.Composer

class StubScreensKtExternalSyntheticLambda471(
    private val uri: Uri,
    private val color: Long,
    private val color1: Long,
    private val color2: Long,
    private val color3: Long,
    private val action: () -> Any,
    private val content: (Composer, Int) -> Any,
    private val value: Int,
) : (Composer, Int) -> Any {
    override fun invoke(composer: Composer, changed: Int): Any {
        return stubScreensLambda471(
            uri,
            color,
            color1,
            color2,
            color3,
            action,
            content,
            value,
            composer,
            changed
        )
    }
}
