package ru.talravia.core.network

/** Элемент списка историй. */
data class StoryListItem(
    val id: String,
    val authorId: String,
    /** Время создания (ISO 8601), если пришло. */
    val createdIso: String?,
    val isSeen: Boolean,
    /** Тип контента истории. */
    val type: String,
)
