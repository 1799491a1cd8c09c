/*
 * Shows a list of posts as feed cards and lets the owner edit or delete one of them. The
 * composable holds the sheet's state: the visible posts, which post's actions panel or editor is
 * open, and which post is being changed. FeedPostCardStates hydrates likes, saves, counts and
 * authors for the visible posts. The two suspend functions at the end update or delete a post
 * through BackendPostsApi. Each refuses to start while mutatingPostId is set and clears it in
 * finally, so only one change runs at a time.
 */
package ru.talravia.app

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview

/**
 * The posts sheet opened from a grid: the posts of [state] as feed cards, scrolled to its start
 * index. On the viewer's own posts the "actions" button offers editing the description and
 * deleting the post; both report to the callbacks of [state].
 */
@Composable
internal fun PostsListOverlayStubScreen(
    state: OpenPostsSheetState,
    userId: String,
    endpoints: BackendEndpoints,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenPostLikes: (String) -> Unit,
    onOpenPostComments: (String) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Both clients are built with logging turned off.
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, false) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, false) }
    // Card states and all sheet states are keyed by state, so a new state starts them over,
    // including the visible list copied from state.posts.
    val cards = remember(state) { FeedPostCardStates() }
    val visiblePosts = remember(state) { mutableStateOf(state.posts) }
    val ownerActionsPostId = remember(state) { mutableStateOf<String?>(null) }
    val editingPostId = remember(state) { mutableStateOf<String?>(null) }
    val mutatingPostId = remember(state) { mutableStateOf<String?>(null) }
    // A negative start index is clamped to 0; the list state uses it only when first created.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = state.startIndex.coerceAtLeast(0))
    // Hydration runs again whenever the visible list changes, for example after a delete removes a
    // post.
    LaunchedEffect(visiblePosts.value) { cards.hydrate(visiblePosts.value, userId, postsApi, userApi) }
    // Either callback on state may be null, in which case its wrapper does nothing.
    val onPostDeleted: (String) -> Unit = { postId -> state.onPostDeleted?.invoke(postId) }
    val onPostUpdated: (FeedPostPreview) -> Unit = { post -> state.onPostUpdated?.invoke(post) }
    // System back closes the whole sheet, even while the actions panel or the editor is drawn.
    BackHandler(onBack = onBack)
    val items = visiblePosts.value
    // The card content gets ownerActionsPostId, the same state that decides below whether the
    // actions panel is drawn.
    val itemContent = PostsListOverlayItemContent(
        items, userId, onOpenProfile, cards.likeInFlightIds, cards.likeStates, cards.likeCounts, coroutineScope,
        postsApi, context, cards.saveInFlightIds, cards.saveStates, { post -> onOpenPostComments(post.id) },
        endpoints.publicWebBaseUrl, { post -> onOpenPostLikes(post.id) }, cards.authorHandles, cards.commentCounts,
        cards.authorAvatars, cards.authorProfiles, cards.activeVideoPostId, ownerActionsPostId,
    )
    Box(modifier = Modifier.fillMaxSize().background(TalraviaAdaptiveColors.surface())) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back") }
                Text(text = "Публикации", fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
            }
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                items(count = items.size, key = { index -> items[index].id }) { index -> itemContent(this, index) }
            }
        }
        // Both panels look up their post in the current list, so a post that leaves the list also
        // closes its open panel.
        val ownerActionPost = items.firstOrNull { it.id == ownerActionsPostId.value }
        val editingPost = items.firstOrNull { it.id == editingPostId.value }
        // The actions panel takes precedence over the editor; onEdit clears the panel's id first,
        // which lets the editor branch show.
        if (ownerActionPost != null) {
            // Edit and delete are disabled while any post is being changed; dismiss stays
            // available.
            PostsListOwnerActionsPanel(
                onEdit = {
                    ownerActionsPostId.value = null
                    editingPostId.value = ownerActionPost.id
                },
                onDelete = {
                    coroutineScope.launch {
                        deleteOwnedPostJob(
                            ownerActionPost, postsApi, userId, mutatingPostId, onPostDeleted, onBack, visiblePosts,
                            ownerActionsPostId, editingPostId, context,
                        )
                    }
                },
                onDismiss = { ownerActionsPostId.value = null },
                enabled = mutatingPostId.value == null,
            )
        } else if (editingPost != null) {
            // The draft starts from the post's current description and is kept only while the
            // editor shows that same post.
            val draft = remember(editingPost.id) { mutableStateOf(editingPost.description) }
            PostsListDescriptionEditor(
                draft = draft,
                enabled = mutatingPostId.value == null,
                onSave = {
                    coroutineScope.launch {
                        postsListOverlaySubmitDescription(
                            editingPost, draft.value, postsApi, userId, mutatingPostId, onPostUpdated, visiblePosts,
                            editingPostId, context,
                        )
                    }
                },
                onCancel = { editingPostId.value = null },
            )
        }
    }
}

/** The owner's actions on one post, drawn over the bottom of the sheet. */
@Composable
private fun PostsListOwnerActionsPanel(onEdit: () -> Unit, onDelete: () -> Unit, onDismiss: () -> Unit, enabled: Boolean) {
    // A translucent scrim covers the whole sheet, and the buttons sit at its bottom.
    Box(modifier = Modifier.fillMaxSize().background(Color(0x66000000)), contentAlignment = Alignment.BottomCenter) {
        Column(modifier = Modifier.fillMaxWidth().background(TalraviaAdaptiveColors.surface()).padding(12.dp)) {
            TextButton(onClick = onEdit, enabled = enabled) { Text("Изменить описание") }
            TextButton(onClick = onDelete, enabled = enabled) { Text("Удалить публикацию", color = Color(0xFFFF3B30)) }
            // Cancel has no enabled flag, so the panel can be dismissed while a change runs.
            TextButton(onClick = onDismiss) { Text("Отмена") }
        }
    }
}

/** The description editor of one of the owner's posts, drawn over the bottom of the sheet. */
@Composable
private fun PostsListDescriptionEditor(
    draft: MutableState<String>,
    enabled: Boolean,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize().background(Color(0x66000000)), contentAlignment = Alignment.BottomCenter) {
        Column(modifier = Modifier.fillMaxWidth().background(TalraviaAdaptiveColors.surface()).padding(12.dp)) {
            OutlinedTextField(
                value = draft.value,
                onValueChange = { draft.value = it },
                label = { Text("Описание") },
                modifier = Modifier.fillMaxWidth(),
            )
            Row {
                TextButton(onClick = onCancel) { Text("Отмена") }
                // The save label is told whether a change is running; only save is disabled then,
                // and cancel always works.
                TextButton(onClick = onSave, enabled = enabled) { SaveButtonLabel(!enabled)(this) }
            }
        }
    }
}

/**
 * Saves [updatedDescription] (trimmed) as the description of [editingPost]: on success the sheet
 * shows the new text, the editor closes and [onPostUpdated] gets the updated post; otherwise a
 * toast tells of the failure and the editor stays open.
 */
internal suspend fun postsListOverlayStubScreenSubmitPostDescriptionUpdate(
    postsApi: BackendPostsApi,
    userId: String,
    mutatingPostId: MutableState<String?>,
    onPostUpdated: (FeedPostPreview) -> Unit,
    visiblePosts: MutableState<List<FeedPostPreview>>,
    editingPostId: MutableState<String?>,
    context: Context,
    editingPost: FeedPostPreview,
    updatedDescription: String,
) {
    // Only one change may run at a time; a call made while mutatingPostId is set returns without
    // doing anything.
    if (mutatingPostId.value != null) return
    // The trimmed text is what gets sent and shown: " новый текст " is saved as "новый текст".
    val description = updatedDescription.trim()
    mutatingPostId.value = editingPost.id
    try {
        // A success carrying false gets one toast and a failed call gets another; in both cases
        // editingPostId stays set, so the editor remains open.
        postsApi.updatePostDescription(editingPost.id, userId, description)
            .onSuccess { updated ->
                if (updated) {
                    // Only the description changes locally, and the post is replaced by id, so it
                    // keeps its place in the list.
                    val post = editingPost.copy(description = description)
                    visiblePosts.value = visiblePosts.value.map { if (it.id == post.id) post else it }
                    editingPostId.value = null
                    onPostUpdated(post)
                } else {
                    showToast(context, "Не удалось изменить описание")
                }
            }
            .onFailure { showToast(context, "Ошибка сохранения описания") }
    } finally {
        // Cleared in finally, so the buttons are enabled again after any outcome, including an
        // exception.
        mutatingPostId.value = null
    }
}

/**
 * Deletes [ownerActionPost]: on success it leaves the sheet's list, [onPostDeleted] gets its id and
 * the sheet closes through [onBack] once no post is left; otherwise a toast tells of the failure.
 */
internal suspend fun deleteOwnedPost(
    ownerActionPost: FeedPostPreview,
    postsApi: BackendPostsApi,
    userId: String,
    mutatingPostId: MutableState<String?>,
    onPostDeleted: (String) -> Unit,
    onBack: () -> Unit,
    visiblePosts: MutableState<List<FeedPostPreview>>,
    ownerActionsPostId: MutableState<String?>,
    editingPostId: MutableState<String?>,
    context: Context,
) {
    if (mutatingPostId.value != null) return
    // The actions panel closes before the request and stays closed if the delete fails.
    mutatingPostId.value = ownerActionPost.id
    ownerActionsPostId.value = null
    try {
        postsApi.deletePost(ownerActionPost.id, userId)
            .onSuccess { deleted ->
                if (deleted) {
                    visiblePosts.value = visiblePosts.value.filterNot { it.id == ownerActionPost.id }
                    // An editor open on the deleted post is closed as well.
                    if (editingPostId.value == ownerActionPost.id) editingPostId.value = null
                    // The callback hears of the deletion before the sheet may close on the next
                    // line.
                    onPostDeleted(ownerActionPost.id)
                    if (visiblePosts.value.isEmpty()) onBack()
                } else {
                    showToast(context, "Не удалось удалить публикацию")
                }
            }
            .onFailure { showToast(context, "Ошибка удаления публикации") }
    } finally {
        // Cleared in finally, so another change can start whatever the outcome.
        mutatingPostId.value = null
    }
}
