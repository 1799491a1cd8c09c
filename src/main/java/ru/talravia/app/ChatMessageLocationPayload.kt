/*
 * Holds an optional place name with coordinates kept as strings.
 */
package ru.talravia.app

data class ChatMessageLocationPayload(
    val name: String?,
    val latitude: String,
    val longitude: String
)
