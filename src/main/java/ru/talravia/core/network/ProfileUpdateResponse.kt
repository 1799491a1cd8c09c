/*
 * Result of a profile update: success and changed flags, an optional error code and the HTTP
 * status code.
 */
package ru.talravia.core.network

data class ProfileUpdateResponse(
    val ok: Boolean,
    val updated: Boolean,
    val errorCode: String?,
    val httpCode: Int,
)
