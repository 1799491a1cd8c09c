/*
 * Starts the next live search page when a paging signal arrives. Each emission passes through a
 * fixed chain of checks, and the first failing check ends it silently. Live results must be
 * showing, the signal's first value must be true, nothing may already be loading, and the current
 * mode must still have pages left. Only then are the API clients and every live search state
 * holder handed to the loading helper, which shares those holders with the screen.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.HashtagSearchItem
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.SearchPublicChannel

internal class SearchStubLiveSearchCollector(
    private val showLiveResults: State<Boolean>,
    private val isLiveSearchLoading: MutableState<Boolean>,
    private val isLiveSearchLoadingMore: MutableState<Boolean>,
    private val liveSearchMode: MutableState<SearchLiveMode>,
    private val liveSearchChannelsLastPage: MutableState<Boolean>,
    private val liveSearchUsersLastPage: MutableState<Boolean>,
    private val liveSearchHashtagsLastPage: MutableState<Boolean>,
    private val chatsApi: BackendChatsApi,
    private val userApi: BackendUserApi,
    private val postsApi: BackendPostsApi,
    private val liveSearchChannelsPage: MutableState<Int>,
    private val liveSearchChannels: MutableState<List<SearchPublicChannel>>,
    private val liveSearchState: MutableState<String>,
    private val normalizedQuery: State<String>,
    private val liveSearchUsersPage: MutableState<Int>,
    private val liveSearchUsers: MutableState<List<PublicUserSummary>>,
    private val liveSearchHashtagsPage: MutableState<Int>,
    private val liveSearchHashtags: MutableState<List<HashtagSearchItem>>,
) : FlowCollector<Pair<Boolean, Int>> {
    override suspend fun emit(pair: Pair<Boolean, Int>) {
        val shouldAdvance = pair.first
        // This is checked before the signal itself, so hidden live results never trigger a load.
        if (!readShowLiveResults(showLiveResults)) {
            return
        }
        if (!shouldAdvance) {
            return
        }
        // Either loading flag blocks the request, so a new page is not started while the first
        // load or an earlier page load is still running.
        if (readIsLoading(isLiveSearchLoading) || readIsLoadingMore(isLiveSearchLoadingMore)) {
            return
        }
        // The mode and all three last-page flags go in together, and a false result stops here.
        if (!searchStubScreenCanLoadMoreLiveSearch(
                mode = liveSearchMode,
                channelsLastPage = liveSearchChannelsLastPage,
                usersLastPage = liveSearchUsersLastPage,
                hashtagsLastPage = liveSearchHashtagsLastPage,
            )
        ) {
            return
        }
        // The helper receives both loading flags along with the pages, lists and query, so it
        // works on the same state these checks just read.
        searchStubScreenLoadLiveSearchMore(
            chatsApi = chatsApi,
            userApi = userApi,
            postsApi = postsApi,
            isLiveSearchLoading = isLiveSearchLoading,
            isLiveSearchLoadingMore = isLiveSearchLoadingMore,
            mode = liveSearchMode,
            channelsLastPage = liveSearchChannelsLastPage,
            usersLastPage = liveSearchUsersLastPage,
            hashtagsLastPage = liveSearchHashtagsLastPage,
            channelsPage = liveSearchChannelsPage,
            channels = liveSearchChannels,
            state = liveSearchState,
            normalizedQuery = normalizedQuery,
            usersPage = liveSearchUsersPage,
            users = liveSearchUsers,
            hashtagsPage = liveSearchHashtagsPage,
            hashtags = liveSearchHashtags,
        )
    }
}
