/*
 * Searches users by the normalized query, using fixed paging arguments 0 and 30.
 */
package ru.talravia.app

import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.SearchUsersPage

internal suspend fun searchUsersDeferred(userApi: BackendUserApi, normalized: String): Result<SearchUsersPage> {
    return userApi.searchUsers(normalized, 0, 30)
}
