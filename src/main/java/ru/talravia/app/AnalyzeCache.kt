package ru.talravia.app

import java.io.File

/**
 * Scans [rootDir] and returns its files with their sizes by category. Before counting, a file under
 * a folder named after a [CacheScope.storageKey] is deleted when it is older than that scope's
 * retention, and then the oldest files are deleted until the rest fit [maxCacheSizeOption].
 */
internal fun analyzeCache(
    rootDir: File,
    retentionByScope: Map<CacheScope, CacheRetentionOption>,
    maxCacheSizeOption: CacheMaxSizeOption,
): CacheStats {
    val now = System.currentTimeMillis()
    val kept = rootDir.walkTopDown().filter { it.isFile }.filterNot { file ->
        val scope = CacheScope.entries.firstOrNull { scope ->
            file.relativeTo(rootDir).invariantSeparatorsPath.split('/').dropLast(1).contains(scope.storageKey)
        }
        val maxAgeMs = scope?.let { (retentionByScope[it] ?: it.defaultOption).maxAgeMs }
        maxAgeMs != null && now - file.lastModified() > maxAgeMs && file.delete()
    }.sortedByDescending { it.lastModified() }.toMutableList()
    val limit = maxCacheSizeOption.bytesLimit
    while (limit != null && kept.isNotEmpty() && kept.sumOf { it.length() } > limit) {
        val oldest = kept.removeAt(kept.lastIndex)
        if (!oldest.delete()) break
    }
    return CacheStats(
        files = kept,
        bytesByCategory = kept.groupBy { cacheCategoryOf(it) }.mapValues { (_, files) -> files.sumOf { it.length() } },
    )
}

/** The category of a cached file by its extension; unknown extensions count as [CacheCategory.Other]. */
internal fun cacheCategoryOf(file: File): CacheCategory = when (file.extension.lowercase()) {
    "jpg", "jpeg", "png", "webp", "gif", "heic", "bmp" -> CacheCategory.Photos
    "mp4", "mov", "webm", "mkv", "3gp" -> CacheCategory.Videos
    "m4a", "aac", "mp3", "ogg", "opus", "wav", "amr" -> CacheCategory.Audio
    "pdf", "doc", "docx", "txt", "xls", "xlsx", "ppt", "pptx", "zip", "rtf" -> CacheCategory.Documents
    else -> CacheCategory.Other
}
