/*
 * Carries two sets of event ids, joined and saved, without duplicates.
 */
package ru.talravia.core.network

data class EventStatesResult(
    val joinedIds: Set<String>,
    val savedIds: Set<String>,
)
