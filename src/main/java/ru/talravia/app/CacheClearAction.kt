/*
 * Deletes every file listed in the current cache statistics and then passes the same shared state
 * holders to reloadStats. The clearing flag is set to true before the deletion and back to false
 * once it finishes.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CacheClearAction(
    private val stats: MutableState<CacheStats>,
    private val isClearing: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
    private val retentionByScope: MutableState<Map<CacheScope, CacheRetentionOption>>,
    private val maxCacheSizeOption: MutableState<CacheMaxSizeOption>
) {
    suspend operator fun invoke() {
        isClearing.value = true
        withContext(Dispatchers.IO) {
            // The file list comes from the stats value read at this moment. Each exception is
            // swallowed by runCatching and a false result from delete is ignored, so one file that
            // can't be removed doesn't stop the rest.
            stats.value.files.forEach { file ->
                runCatching { file.delete() }
            }
        }
        isClearing.value = false
        reloadStats(
            coroutineScope = coroutineScope,
            isLoading = isLoading,
            context = context,
            retentionByScope = retentionByScope,
            maxCacheSizeOption = maxCacheSizeOption,
            stats = stats
        )
    }
}
