package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Scans the cache again in [coroutineScope] with the current settings and puts the result in
 * [stats]; [isLoading] is true while the scan runs.
 */
internal fun reloadStats(
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    context: Context,
    retentionByScope: MutableState<Map<CacheScope, CacheRetentionOption>>,
    maxCacheSizeOption: MutableState<CacheMaxSizeOption>,
    stats: MutableState<CacheStats>,
) {
    val loader = CacheStatsLoader(context, retentionByScope, maxCacheSizeOption)
    coroutineScope.launch {
        isLoading.value = true
        stats.value = withContext(Dispatchers.IO) { loader.load() }
        isLoading.value = false
    }
}
