/*
 * Asks the backend to sign an upload for a storage path. It POSTs the path and content type to
 * /storage/sign-upload and returns the upload URL and public URL it gets back as a
 * StorageSignedUpload inside a Result. A blank path, a failed call or a missing URL all end as a
 * failure.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class SignStorageUploadRequest(
    private val path: String,
    private val contentType: String,
    private val api: BackendUserApi
) {
    suspend operator fun invoke(): Result<StorageSignedUpload> = runCatching {
        // Leading slashes are stripped after trimming, so " /avatars/a.png " becomes
        // "avatars/a.png". A path made only of slashes ends up empty and is rejected.
        val normalizedPath = path.trim().trimStart('/')
        require(normalizedPath.isNotEmpty()) { "Storage path is empty" }
        val body = JSONObject()
            .put("path", normalizedPath)
            .put("contentType", contentType.trim().ifEmpty { "application/octet-stream" })

        val req = Request.Builder()
            .url(api.endpoints.apiBaseUrl + "/storage/sign-upload")
            .post(body.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        api.client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            val raw = resp.body?.string().orEmpty()
            val json = JSONObject(raw.ifBlank { "{}" })
            val uploadURL = json.optString("uploadURL").trim()
            val publicURL = json.optString("publicURL").trim()
            require(uploadURL.isNotEmpty()) { "Signed upload URL is empty" }
            require(publicURL.isNotEmpty()) { "Public URL is empty" }
            StorageSignedUpload(uploadURL, publicURL)
        }
    }
}
