/*
 * Lists the current user's saved posts. One effect pages through the saved-posts endpoint from
 * page 0 and merges each page into a single state list, skipping ids it already holds. It then
 * sets the status line and hands the full list to the card states for hydrating. The column shows
 * a back row, then the status text while it is non-empty, then the cards that
 * FeedPostCardStates.postCards draws from the same list. All screen state is remembered per
 * currentUserId, so a different user starts from an empty list.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview

/**
 * The posts the user saved, newest save first, all pages loaded (20 a page), as feed cards.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun SavedPostsStubScreen(
    currentUserId: String,
    baseUrl: String,
    wsBaseUrl: String,
    deepLinkDomain: String,
    isDebug: Boolean,
    onBackClick: () -> Unit,
    onNavigateToProfile: (String) -> Unit,
    onNavigateToPostLikes: (String) -> Unit,
    onNavigateToPostComments: (String) -> Unit,
    onNavigateToPrivateChat: (String, String) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val endpoints = remember(baseUrl) { BackendEndpoints(baseUrl, wsBaseUrl, deepLinkDomain) }
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, isDebug) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, isDebug) }
    // Keyed on currentUserId, like the two states below, so switching user replaces the cards, the
    // posts and the status together.
    val cards = remember(currentUserId) { FeedPostCardStates() }
    val posts = remember(currentUserId) { mutableStateOf(emptyList<FeedPostPreview>()) }
    val screenState = remember(currentUserId) { mutableStateOf("Загрузка…") }
    // Runs once per user. On a failed page the error message stays and the effect returns, so
    // pages merged before it remain on screen but hydrate is never called.
    LaunchedEffect(currentUserId) {
        var pageIndex = 0
        while (true) {
            val page = postsApi.getSavedPosts(currentUserId, pageIndex).getOrElse {
                screenState.value = "Не удалось загрузить сохранённые публикации"
                return@LaunchedEffect
            }
            // A post is dropped only when its id is already in the list from earlier pages; two
            // copies inside the same page are both kept.
            posts.value = posts.value + page.posts.filter { post -> posts.value.none { it.id == post.id } }
            // Either the backend's last-page flag or an empty page ends the loop; otherwise the
            // next page index is requested.
            if (page.isLastPageEmpty || page.posts.isEmpty()) break
            pageIndex++
        }
        // An empty string hides the status text below, so the text is cleared only when at least
        // one post came back.
        screenState.value = if (posts.value.isEmpty()) "Нет сохранённых публикаций" else ""
        cards.hydrate(posts.value, currentUserId, postsApi, userApi)
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back") }
            Text(text = "Сохранённые публикации", fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
        }
        if (screenState.value.isNotEmpty()) {
            Text(text = screenState.value, modifier = Modifier.padding(24.dp), color = Color(0xFF8E8E93))
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            with(cards) {
                postCards(
                    posts.value, onNavigateToProfile, coroutineScope, postsApi, currentUserId, context,
                    onNavigateToPostComments, endpoints.publicWebBaseUrl, onNavigateToPostLikes,
                )
            }
        }
    }
}
