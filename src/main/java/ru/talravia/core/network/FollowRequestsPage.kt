package ru.talravia.core.network

/** Страница входящих запросов на подписку. */
data class FollowRequestsPage(
    val users: List<PublicUserSummary>,
    val pageIndex: Int,
    /** Последняя страница пустая. */
    val isLastPageEmpty: Boolean,
)
