/*
 * Holds the Russian interface strings for two creation flows, a group chat and a channel. Each
 * constant supplies the titles for member selection, the details screen and the create button,
 * plus the name placeholder and the members heading.
 */
package ru.talravia.app

internal enum class StartConversationCreationMode(
    val selectTitle: String,
    val detailsTitle: String,
    val createButtonTitle: String,
    val namePlaceholder: String,
    val membersTitle: String
) {
    Group(
        selectTitle = "Создать беседу",
        detailsTitle = "Новая беседа",
        createButtonTitle = "Создать беседу",
        namePlaceholder = "Название беседы",
        membersTitle = "Пользователи"
    ),
    Channel(
        selectTitle = "Добавить подписчиков",
        detailsTitle = "Новый канал",
        createButtonTitle = "Создать канал",
        namePlaceholder = "Название канала",
        membersTitle = "Подписчики"
    )
}
