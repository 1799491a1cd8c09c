/*
 * Carries synced chat messages with flags for changes, incoming changes and ignored empty
 * snapshots.
 */
package ru.talravia.app

import ru.talravia.core.network.PrivateChatMessage

internal data class PrivateChatSyncResult(
    val messages: List<PrivateChatMessage>,
    val didMutate: Boolean,
    val hasIncomingMutation: Boolean,
    val ignoredTransientEmptySnapshot: Boolean
)
