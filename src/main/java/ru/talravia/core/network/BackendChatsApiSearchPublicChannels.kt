/*
 * Fetches one page of public channel search results from the backend on the IO dispatcher. Inputs
 * are clamped rather than rejected. Each object in the channels array is mapped through
 * toSearchPublicChannel. The page index and last-page flag fall back to local values when the
 * reply omits them.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.searchPublicChannelsBody(
    query: String,
    pageIndex: Int,
    limit: Int,
): Result<SearchChannelsPage> =
    withContext(Dispatchers.IO) {
        runCatching {
            // An empty query is not rejected and is sent as is.
            val normalizedQuery = query.trim()
            // Negative pages become 0 and the limit is kept within 1..50, e.g. pageIndex -2 with
            // limit 200 sends page 0 with limit 50.
            val safePageIndex = pageIndex.coerceAtLeast(0)
            val safeLimit = limit.coerceIn(1, 50)

            val body =
                JSONObject()
                    .put("query", normalizedQuery)
                    .put("pageIndex", safePageIndex)
                    .put("limit", safeLimit)
                    .toString()

            val request =
                Request.Builder()
                    .url("${endpoints.getApiBaseUrl()}/search/channels")
                    .post(body.toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }
                val root =
                    JSONObject(
                        response.body?.string().orEmpty().ifBlank { "{}" },
                    )
                val channelsArray = root.optJSONArray("channels")
                val channels =
                    buildList {
                        if (channelsArray != null) {
                            for (i in 0 until channelsArray.length()) {
                                // Entries that are not objects are skipped, and items that
                                // toSearchPublicChannel maps to null are dropped, so the list may
                                // be shorter than the array.
                                val item = channelsArray.optJSONObject(i) ?: continue
                                item.toSearchPublicChannel()?.let(::add)
                            }
                        }
                    }
                // Without explicit fields, the index echoes the clamped request (0 for a negative
                // one), and the page counts as last-and-empty exactly when no channel survived
                // mapping.
                SearchChannelsPage(
                    channels = channels,
                    pageIndex = root.optInt("pageIndex", safePageIndex),
                    isLastPageEmpty = root.optBoolean("isLastPageEmpty", channels.isEmpty()),
                )
            }
        }
    }
