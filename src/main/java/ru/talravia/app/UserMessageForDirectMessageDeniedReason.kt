package ru.talravia.app

/**
 * The text shown when a direct message is refused, for the server's reason code (matched after
 * trimming, like the call-invite codes). Any other code shows the trimmed [fallback].
 */
internal fun userMessageForDirectMessageDeniedReason(reason: String?, fallback: String): String =
    when (reason?.trim()) {
        "message_privacy_nobody" -> "Пользователь ограничил входящие сообщения"
        "message_privacy_following_only" -> "Пользователь принимает сообщения только от подписчиков"
        "message_privacy_mutuals_only" -> "Пользователь принимает сообщения только от взаимных подписок"
        "blocked_by_user" -> "Пользователь вас заблокировал"
        "you_blocked_user" -> "Сначала разблокируйте пользователя"
        "user_not_found" -> "Пользователь не найден"
        else -> fallback.trim()
    }
