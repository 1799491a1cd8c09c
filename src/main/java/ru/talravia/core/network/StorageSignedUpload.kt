package ru.talravia.core.network

/**
 * Internal to this module; holds both URLs of a signed upload.
 */
internal data class StorageSignedUpload(
    val uploadUrl: String,
    val publicUrl: String,
)
