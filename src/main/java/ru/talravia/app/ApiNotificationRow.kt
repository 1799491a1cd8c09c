package ru.talravia.app

import ru.talravia.core.network.AppNotificationItem
import ru.talravia.core.network.PublicUserSummary

/**
 * One row of the notifications list: the backend item and its sender's profile, which stays null
 * until the sender is looked up (or when the lookup finds no such user).
 */
data class ApiNotificationRow(
    val item: AppNotificationItem,
    val sender: PublicUserSummary?,
)
