/*
 * Asks the backend to sign an upload for a storage path and returns the signed upload URL together
 * with the file's public URL. The path and content type are normalised into a JSON POST on the IO
 * dispatcher. Non-2xx statuses, unparsable JSON and missing URLs all become a failed Result.
 */
package ru.talravia.core.network

import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.signStorageUploadBody(
    path: String,
    contentType: String
): Result<ChatStorageSignedUpload> = withContext(Dispatchers.IO) {
    runCatching {
        // Leading slashes are stripped after trimming, so " /media/a.png" is sent as
        // "media/a.png", and a path made only of slashes is rejected.
        val normalizedPath = path.trim().trimStart('/')
        require(normalizedPath.isNotEmpty()) { "Storage path is empty" }
        val payload = JSONObject()
            .put("path", normalizedPath)
            .put("contentType", contentType.trim().ifEmpty { "application/octet-stream" })

        val request = Request.Builder()
            .url(endpoints.getApiBaseUrl() + "/storage/sign-upload")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            val json = JSONObject(body)
            val uploadUrl = json.optString("uploadURL").trim()
            val publicUrl = json.optString("publicURL").trim()
            // Both URLs must be present after trimming, otherwise the whole call fails even on a
            // 2xx reply.
            require(uploadUrl.isNotEmpty()) { "Signed upload URL is empty" }
            require(publicUrl.isNotEmpty()) { "Public URL is empty" }
            ChatStorageSignedUpload(
                uploadUrl,
                publicUrl
            )
        }
    }
}
