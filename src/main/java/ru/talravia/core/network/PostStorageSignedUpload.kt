/*
 * Pairs the URL to upload a file to with the URL it is publicly served from; visible only inside
 * this module.
 */
package ru.talravia.core.network

internal data class PostStorageSignedUpload(
    val uploadUrl: String,
    val publicUrl: String,
)
