/*
 * Requests a signed upload for a storage path by POSTing the path and content type to
 * storage/sign-upload. It returns the upload URL and the public URL from the reply. A missing URL,
 * an empty path or an HTTP error gives a failed Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendPostsApi.signStorageUploadRequest(
    path: String,
    contentType: String,
): Result<PostStorageSignedUpload> =
    runCatching {
        // Leading slashes are stripped, so " /posts/a.jpg" is sent as "posts/a.jpg", and a path of
        // only slashes fails the check below.
        val cleanPath = path.trim().trimStart('/')
        require(cleanPath.isNotEmpty()) { "Storage path is empty" }

        val requestJson = JSONObject()
            .put("path", cleanPath)
            .put("contentType", contentType.trim().ifEmpty { "application/octet-stream" })

        val request =
            Request.Builder()
                .url("${endpoints.getApiBaseUrl()}/storage/sign-upload")
                .post(requestJson.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")

            val raw = resp.body?.string().orEmpty().ifBlank { "{}" }
            val root = JSONObject(raw)

            val uploadUrl = root.optString("uploadURL").trim()
            val publicUrl = root.optString("publicURL").trim()

            // A reply without a URL field, or with a blank one, is treated as a failure and is not
            // returned as an empty value.
            if (uploadUrl.isEmpty()) throw IllegalArgumentException("Signed upload URL is empty")
            if (publicUrl.isEmpty()) throw IllegalArgumentException("Public URL is empty")

            PostStorageSignedUpload(
                uploadUrl = uploadUrl,
                publicUrl = publicUrl,
            )
        }
    }
