package ru.talravia.app

/** The title and message of the dialog shown when a permission was denied. */
internal data class TalraviaPermissionDialogContent(
    val title: String,
    val message: String,
)
