package ru.talravia.core.network

/**
 * Being private at top level, this class is visible only within this file.
 */
private data class ChatStorageSignedUpload(val uploadUrl: String, val publicUrl: String)
