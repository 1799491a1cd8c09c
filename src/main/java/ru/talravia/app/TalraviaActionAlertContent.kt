package ru.talravia.app

/**
 * Content of the alert a screen shows after an action it could not carry out (a denied message or
 * call, a chat that did not open): a title and the text under it.
 */
internal data class TalraviaActionAlertContent(
    val title: String,
    val message: String,
)
