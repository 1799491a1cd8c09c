/*
 * Maps each privacy choice to its wire string and Russian display title.
 */
package ru.talravia.app

internal enum class PrivacyOption(val wire: String, val title: String) {
    Everyone("everyone", "Все"),
    Following("following", "Подписки"),
    Mutuals("mutuals", "Взаимные"),
    Nobody("nobody", "Никто")
}
