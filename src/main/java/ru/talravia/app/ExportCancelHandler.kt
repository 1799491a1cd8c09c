/*
 * Cleans up an export when invoked: it cancels the shared transformer, detaches the completion
 * listener and deletes the partial output file.
 */
package ru.talravia.app

import androidx.media3.transformer.Transformer
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class ExportCancelHandler(
    private val scope: CoroutineScope,
    private val transformer: Ref.ObjectRef<Transformer?>,
    private val listener: ExportCompletionListener,
    private val outputFile: File,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // Each step is wrapped in runCatching, so one failing step still lets the rest run.
        runCatching { transformer.element?.cancel() }
        runCatching { transformer.element?.removeListener(listener) }
        runCatching { outputFile.delete() }
    }
}
