/*
 * Searches hashtags by a text fragment, one page at a time. It POSTs the normalized fragment, page
 * index and limit to hashtags/search and maps the reply into a HashtagsSearchPage. Array entries
 * that are not objects, or for which toHashtagSearchItem gives null, are skipped.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendPostsApi.searchHashtagsRequest(
    part: String,
    pageIndex: Int,
    limit: Int,
): Result<HashtagsSearchPage> =
    runCatching {
        // For example, "  #Kotlin " becomes "kotlin". Input of only "#" or spaces returns an empty
        // last page without any network call.
        val normalizedPart = part.trim().removePrefix("#").trim().lowercase()
        if (normalizedPart.isEmpty()) {
            return@runCatching HashtagsSearchPage(
                hashtags = emptyList(),
                pageIndex = 0,
                isLastPageEmpty = true,
            )
        }

        val safePageIndex = pageIndex.coerceAtLeast(0)
        // A limit of 0 is sent as 1, and a limit of 200 is sent as 50. A negative page index
        // becomes 0.
        val safeLimit = limit.coerceIn(1, 50)

        val requestJson =
            JSONObject()
                .put("part", normalizedPart)
                .put("pageIndex", safePageIndex)
                .put("limit", safeLimit)

        val request =
            Request.Builder()
                .url("${endpoints.getApiBaseUrl()}/hashtags/search")
                .post(requestJson.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")

            val raw = resp.body?.string().orEmpty().ifBlank { "{}" }
            val root = JSONObject(raw)
            val arr = root.optJSONArray("hashtags")

            val items = mutableListOf<HashtagSearchItem>()
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    arr.optJSONObject(i)?.toHashtagSearchItem()?.let(items::add)
                }
            }

            // If a field is missing, pageIndex falls back to the requested page and
            // isLastPageEmpty falls back to whether this page had no items.
            HashtagsSearchPage(
                hashtags = items,
                pageIndex = root.optInt("pageIndex", safePageIndex),
                isLastPageEmpty = root.optBoolean("isLastPageEmpty", items.isEmpty()),
            )
        }
    }
