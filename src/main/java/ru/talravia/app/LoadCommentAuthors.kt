/*
 * Adds the author of an incoming realtime comment to the shared author map, using
 * warmLiveCommentAuthors to fill in missing summaries.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary

internal suspend fun loadCommentAuthors(
    event: LiveRealtimeEvent,
    api: BackendUserApi,
    viewerUserId: String,
    commentAuthorsById: MutableState<Map<String, PublicUserSummary>>,
) {
    // The event must be a Comment; any other LiveRealtimeEvent makes this cast throw.
    val comments = listOf((event as LiveRealtimeEvent.Comment).comment)
    val current = commentAuthorsById.value
    val warmed = warmLiveCommentAuthors(comments, current, api, viewerUserId)
    commentAuthorsById.value = warmed
}
