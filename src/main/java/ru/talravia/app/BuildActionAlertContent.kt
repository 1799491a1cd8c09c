package ru.talravia.app

/** Alert for an action that did not go through, with [message] telling why. */
internal fun buildActionAlertContent(message: String): TalraviaActionAlertContent =
    TalraviaActionAlertContent(title = "Действие недоступно", message = message)
