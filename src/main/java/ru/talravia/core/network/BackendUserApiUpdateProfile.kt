/*
 * Builds a partial profile update in which only the arguments actually supplied go into the JSON.
 * The remove flags override their matching values. The payload is posted and the reply is mapped
 * into a ProfileUpdateResponse. A non-2xx status still gives a successful Result, with ok=false
 * and the server's error code. Only failed checks, transport errors or an unparseable body give a
 * failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendUserApi.updateProfileRequest(
    userId: String,
    username: String?,
    email: String?,
    name: String?,
    bio: String?,
    location: String?,
    removeBirthday: Boolean,
    birthdayValue: String?,
    removeAvatar: Boolean,
    avatarUrl: String?,
    compressedAvatarUrl: String?,
    removePhone: Boolean,
    phoneE164: String?,
    phoneVerified: Boolean?,
    isClosed: Boolean?,
    hideOnlineStatus: Boolean?,
    hideReadReceipts: Boolean?,
    callPrivacy: String?,
    messagePrivacy: String?
): Result<ProfileUpdateResponse> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedUserId = userId.trim()
        require(normalizedUserId.isNotBlank()) { "User ID is empty" }
        val payload = JSONObject()
            .put("userID", normalizedUserId)
        // The username is lowercased. Unlike email, an empty username after trimming is still sent
        // as "".
        if (username != null) payload.put("username", username.trim().lowercase())
        if (email != null) {
            val normalizedEmail = email.trim().lowercase()
            // A blank email is left out rather than sent, so this call cannot clear the stored
            // email.
            if (normalizedEmail.isNotEmpty()) payload.put("email", normalizedEmail)
        }
        if (name != null) payload.put("name", name.trim())
        if (bio != null) payload.put("bio", bio.trim())
        if (location != null) {
            // An empty location clears the stored value
            val normalizedLocation = location.trim()
            if (normalizedLocation.isEmpty()) payload.put("location", JSONObject.NULL)
            else payload.put("location", normalizedLocation)
        }
        // removeBirthday takes precedence over birthdayValue. If the flag is false, a blank
        // birthdayValue sends nothing at all, not a null.
        if (removeBirthday) {
            payload.put("birthday", JSONObject.NULL)
        } else if (birthdayValue != null) {
            val normalizedBirthday = birthdayValue.trim()
            if (normalizedBirthday.isNotEmpty()) payload.put("birthday", normalizedBirthday)
        }
        // When removeAvatar is true, both URLs are ignored. Otherwise each URL is sent on its own,
        // even if it is empty after trimming.
        if (removeAvatar) {
            payload.put("removeAvatar", true)
        } else {
            if (avatarUrl != null) payload.put("avatarURL", avatarUrl.trim())
            if (compressedAvatarUrl != null) payload.put("c_avatarURL", compressedAvatarUrl.trim())
        }
        // removePhone overrides both phoneE164 and phoneVerified. Otherwise a blank phone is
        // omitted, while phoneVerified is still sent.
        if (removePhone) {
            payload.put("removePhone", true)
        } else {
            if (phoneE164 != null) {
                val normalizedPhone = phoneE164.trim()
                if (normalizedPhone.isNotEmpty()) payload.put("phoneE164", normalizedPhone)
            }
            if (phoneVerified != null) payload.put("phoneVerified", phoneVerified)
        }
        if (isClosed != null) payload.put("isClosed", isClosed)
        if (hideOnlineStatus != null) payload.put("hideOnlineStatus", hideOnlineStatus)
        if (hideReadReceipts != null) payload.put("hideReadReceipts", hideReadReceipts)
        // Both privacy values are trimmed and lowercased, and a blank value is omitted rather than
        // sent empty.
        if (callPrivacy != null) {
            val normalized = callPrivacy.trim().lowercase()
            if (normalized.isNotEmpty()) payload.put("callPrivacy", normalized)
        }
        if (messagePrivacy != null) {
            val normalized = messagePrivacy.trim().lowercase()
            if (normalized.isNotEmpty()) payload.put("messagePrivacy", normalized)
        }

        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/users/profile/update")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // The body is read before the status check so that error responses can also supply an
            // error code. A blank body parses as an empty object.
            val parsed = JSONObject(body.ifBlank { "{}" })
            // optString returns "" when "error" is absent, and that becomes a null errorCode. For
            // example, a 409 reply with {"error":"x"} gives ok=false, updated=false, errorCode="x"
            // and httpCode=409.
            if (!response.isSuccessful) {
                return@use ProfileUpdateResponse(
                    ok = false,
                    updated = false,
                    errorCode = parsed.optString("error").takeIf { it.isNotBlank() },
                    httpCode = response.code
                )
            }
            // Missing flags default to true, so a 200 reply with an empty body counts as both ok
            // and updated.
            ProfileUpdateResponse(
                ok = parsed.optBoolean("ok", true),
                updated = parsed.optBoolean("updated", true),
                errorCode = null,
                httpCode = response.code
            )
        }
    }
}
