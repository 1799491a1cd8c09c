/*
 * Searches public channels for the normalized query with fixed paging arguments 0 and 30.
 */
package ru.talravia.app

import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.SearchChannelsPage

internal suspend fun searchChannelsDeferred(chatsApi: BackendChatsApi, normalized: String): Result<SearchChannelsPage> {
    return chatsApi.searchPublicChannels(normalized, 0, 30)
}
