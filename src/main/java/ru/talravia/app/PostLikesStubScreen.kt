/*
 * Loads every page of a post's likes into one list without repeated users and draws it as tappable
 * user rows with avatar, badge and optional name, above which a status line shows while loading,
 * on failure or when no one liked the post.
 */
package ru.talravia.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.PublicUserSummary

/**
 * The people who liked a post, page by page (30 a page) until the server reports the last one;
 * a row opens that user's profile.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun PostLikesStubScreen(
    viewerUserId: String,
    postId: String,
    apiBaseUrl: String,
    liveWebSocketBaseUrl: String,
    publicWebBaseUrl: String,
    enableLogs: Boolean,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    // The client is rebuilt only when the API base URL changes; its logging follows enableLogs.
    val postsApi = remember(apiBaseUrl) {
        BackendPostsApi(BackendEndpoints(apiBaseUrl, liveWebSocketBaseUrl, publicWebBaseUrl), enableLogs)
    }
    val users = remember(postId) { mutableStateOf(emptyList<PublicUserSummary>()) }
    val screenState = remember(postId) { mutableStateOf("Загрузка…") }
    // Pages are read from 0 until the server flags isLastPageEmpty or sends an empty page; a
    // failed page shows the error text and stops, keeping the users already loaded.
    LaunchedEffect(postId) {
        var pageIndex = 0
        while (true) {
            val page = postsApi.getPostLikes(postId, pageIndex).getOrElse {
                screenState.value = "Не удалось загрузить отметки «Нравится»"
                return@LaunchedEffect
            }
            // Users whose id is already listed are skipped, so an overlap between pages does not
            // repeat a row keyed by that id.
            users.value = users.value + page.users.filter { user -> users.value.none { it.id == user.id } }
            if (page.isLastPageEmpty || page.users.isEmpty()) break
            pageIndex++
        }
        // An empty status hides the status line and leaves only the list.
        screenState.value = if (users.value.isEmpty()) "Пока никто не отметил эту публикацию" else ""
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back") }
            Text(text = "Отметки «Нравится»", fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
        }
        if (screenState.value.isNotEmpty()) {
            Text(text = screenState.value, modifier = Modifier.padding(24.dp), color = Color(0xFF8E8E93))
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            items(count = users.value.size, key = { index -> users.value[index].id }) { index ->
                val user = users.value[index]
                // Remembered per callback and username, so each row keeps the same click action
                // between recompositions.
                val openProfile = remember(onOpenProfile, user.username) {
                    PostLikesOpenProfileAction(onOpenProfile, user.username)
                }
                Row(
                    modifier = Modifier.fillMaxWidth().clickable(onClick = openProfile)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    FeedUserAvatar(imageUrl = user.avatarUrl, fallbackName = user.username, size = 40.dp)
                    Column(modifier = Modifier.padding(start = 10.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = user.username, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                            TalraviaUserBadge(isVerified = user.isVerified, isAdmin = user.isAdmin)
                        }
                        // The display name is drawn only when it is present and not blank.
                        user.name?.takeIf { it.isNotBlank() }?.let { Text(text = it, color = Color(0xFF8E8E93), fontSize = 13.sp) }
                    }
                }
            }
        }
    }
}
