package ru.talravia.core.network

/**
 * Equality compares users element by element in order, plus both page fields.
 */
data class SearchUsersPage(
    val users: List<PublicUserSummary>,
    /** Индекс страницы. */
    val pageIndex: Int,
    /** Пустая ли последняя страница. */
    val isLastPageEmpty: Boolean,
)
