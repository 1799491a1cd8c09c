/*
 * Snapshot of cached files with byte counts per category; totalBytes is re-summed on every access,
 * and Empty holds neither files nor bytes.
 */
package ru.talravia.app

import java.io.File

internal data class CacheStats(
    val files: List<File>,
    val bytesByCategory: Map<CacheCategory, Long>
) {
    val totalBytes: Long
        get() = bytesByCategory.values.sum()

    fun sizeFor(category: CacheCategory): Long = bytesByCategory[category] ?: 0L

    companion object {
        val Empty = CacheStats(
            files = emptyList(),
            bytesByCategory = emptyMap()
        )
    }
}
