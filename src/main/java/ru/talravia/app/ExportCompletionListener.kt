/*
 * Bridges a Media3 Transformer export to a suspended coroutine. Success resumes the continuation
 * with the output file, and failure resumes it with the ExportException. Both callbacks first
 * detach this listener through the shared transformer reference.
 */
package ru.talravia.app

import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class ExportCompletionListener(
    private val transformer: Ref.ObjectRef<Transformer?>,
    private val continuation: CancellableContinuation<File>,
    private val outputFile: File,
) : Transformer.Listener {
    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
        transformer.element?.removeListener(this)
        // If the continuation is no longer active, nothing will receive the finished file, so it
        // is deleted instead.
        if (continuation.isActive) {
            continuation.resume(outputFile)
        } else {
            outputFile.delete()
        }
    }

    override fun onError(
        composition: Composition,
        exportResult: ExportResult,
        exportException: ExportException,
    ) {
        transformer.element?.removeListener(this)
        // The failed output is deleted whether or not anyone is still waiting.
        outputFile.delete()
        if (continuation.isActive) {
            continuation.resumeWithException(exportException)
        }
    }
}
