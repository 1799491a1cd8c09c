package ru.talravia.core.network

/**
 * Internal, so the chat upload helpers in other files of this module can share it.
 */
internal data class ChatStorageSignedUpload(val uploadUrl: String, val publicUrl: String)
