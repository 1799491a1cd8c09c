/*
 * Builds a CacheStats snapshot by passing the app's cache directory and the current retention and
 * maximum-size choices to analyzeCache. Each call to load reads the state values again.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CacheStatsLoader(
    private val context: Context,
    private val retentionByScope: MutableState<Map<CacheScope, CacheRetentionOption>>,
    private val maxCacheSizeOption: MutableState<CacheMaxSizeOption>
) {
    fun load(): CacheStats =
        analyzeCache(
            rootDir = context.cacheDir,
            retentionByScope = retentionByScope.value,
            maxCacheSizeOption = maxCacheSizeOption.value
        )
}
