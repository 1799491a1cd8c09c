/*
 * Holds four display values for one call history row.
 */
package ru.talravia.app

data class CallHistoryPresentation(
    val isVideo: Boolean,
    val isOutgoing: Boolean,
    val isMissed: Boolean,
    val subtitleText: String
)
