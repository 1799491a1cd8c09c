package ru.talravia.core.network

/**
 * Private, so only this file can build or read it; holds both URLs.
 */
private data class StorageSignedUpload(
    val uploadUrl: String,
    val publicUrl: String,
)
