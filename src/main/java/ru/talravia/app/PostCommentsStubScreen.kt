/*
 * Shows a post's comments as threads and sends new comments and replies. The screen pages comments
 * in through insertLocalPostComment, which keeps them unique by id and oldest first. It then looks
 * up the profiles of authors it has not seen yet. buildPostCommentThreadRows turns the list and
 * the set of expanded ids into the rows that PostCommentItemContent draws. Sending goes through
 * PostCommentSender, which shares the comments, expanded ids, status, text and sending states with
 * the screen. formatFeedRelativeDateRu turns a creation time into the feed's relative label.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.CommentReplyPreview
import ru.talravia.core.network.PostCommentItem
import ru.talravia.core.network.PublicUserSummary

/**
 * A post's comments as threads: first-level comments oldest first, each followed by its replies
 * while the thread is expanded; below them the field that sends a comment, or a reply to the
 * comment whose "Ответить" was tapped.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun PostCommentsStubScreen(
    viewerUserId: String,
    postId: String,
    apiBaseUrl: String,
    liveWebSocketBaseUrl: String,
    publicWebBaseUrl: String,
    enableLogs: Boolean,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Endpoints and both clients are rebuilt only when the API base URL changes.
    val endpoints = remember(apiBaseUrl) { BackendEndpoints(apiBaseUrl, liveWebSocketBaseUrl, publicWebBaseUrl) }
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, enableLogs) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, enableLogs) }
    // States keyed by postId start over when another post is shown; the author caches below have
    // no key, so profiles fetched for one post are reused for the next.
    val comments = remember(postId) { mutableStateOf(emptyList<PostCommentItem>()) }
    val expandedCommentIds = remember(postId) { mutableStateOf(emptySet<String>()) }
    val commentsState = remember(postId) { mutableStateOf("Загрузка…") }
    val commentText = remember(postId) { mutableStateOf("") }
    val isSending = remember(postId) { mutableStateOf(false) }
    val replyTarget = remember(postId) { mutableStateOf<Pair<PostCommentItem, String>?>(null) }
    val authorHandles = remember { mutableStateOf(emptyMap<String, String>()) }
    val authorAvatars = remember { mutableStateOf(emptyMap<String, String>()) }
    val authorProfiles = remember { mutableStateOf(emptyMap<String, PublicUserSummary>()) }
    val currentUserHandle = remember { mutableStateOf<String?>(null) }
    val currentUserAvatar = remember { mutableStateOf<String?>(null) }
    val currentUserIsVerified = remember { mutableStateOf(false) }
    val currentUserIsAdmin = remember { mutableStateOf(false) }
    // Loads pages from 0 upward and merges each into the list, dropping duplicates by id and
    // keeping creation order. The loop ends when the server flags isLastPageEmpty or a page comes
    // back empty. A failed page sets the error text and stops, keeping the comments already
    // merged.
    LaunchedEffect(postId) {
        var pageIndex = 0
        while (true) {
            val page = postsApi.getPostComments(postId, pageIndex).getOrElse {
                commentsState.value = "Не удалось загрузить комментарии"
                return@LaunchedEffect
            }
            comments.value = page.comments.fold(comments.value) { list, item -> insertLocalPostComment(list, item) }
            if (page.isLastPageEmpty || page.comments.isEmpty()) break
            pageIndex++
        }
        // An empty status hides the status line drawn above the list.
        commentsState.value = if (comments.value.isEmpty()) "Комментариев пока нет" else ""
    }
    // Keyed by the set of sender ids plus the viewer, so this runs again only when a new author
    // appears. Ids already in authorProfiles are skipped. A failed lookup leaves the caches
    // unchanged and is tried again only when the key set changes.
    LaunchedEffect(comments.value.map { it.senderId }.toSet() + viewerUserId) {
        val unknown = (comments.value.map { it.senderId } + viewerUserId).distinct()
            .filter { it.isNotBlank() && it !in authorProfiles.value }
        if (unknown.isEmpty()) return@LaunchedEffect
        userApi.getUsersByIds(unknown, viewerUserId).onSuccess { users ->
            authorProfiles.value = authorProfiles.value + users.associateBy { it.id }
            authorHandles.value = authorHandles.value + users.associate { it.id to it.username }
            // Blank avatar URLs are left out, so those authors get no avatar entry.
            authorAvatars.value = authorAvatars.value +
                users.mapNotNull { user -> user.avatarUrl?.takeIf { it.isNotBlank() }?.let { user.id to it } }
            // The viewer's own summary fills the current-user states that are passed to the row
            // content.
            users.firstOrNull { it.id == viewerUserId }?.let { me ->
                currentUserHandle.value = me.username
                currentUserAvatar.value = me.avatarUrl
                currentUserIsVerified.value = me.isVerified
                currentUserIsAdmin.value = me.isAdmin
            }
        }
    }
    // Rebuilt on every recomposition from the current comments and expanded ids, so expanding a
    // thread or merging a page shows at once.
    val rows = buildPostCommentThreadRows(comments.value, expandedCommentIds.value)
    val itemContent = PostCommentItemContent(
        rows, viewerUserId, authorHandles, currentUserHandle, authorProfiles, currentUserIsVerified,
        currentUserIsAdmin, authorAvatars, currentUserAvatar, { handle -> handle?.let(onOpenProfile) },
        Color(0xFF111111), Color(0xFF8E8E93), false, replyTarget, expandedCommentIds,
    )
    val send: () -> Unit = send@{
        val textToSend = commentText.value.trim()
        // Blank text or a send already in flight does nothing, even if send is called while the
        // button still looks enabled.
        if (textToSend.isEmpty() || isSending.value) return@send
        val target = replyTarget.value
        // A fresh state for every send, so a reply left over from an earlier send is never
        // restored here.
        val senderReply = mutableStateOf<PendingPostCommentReply?>(null)
        // The reply preview and the pending reply are both built from the target pair, whose
        // second item is the author string shown in the banner; a plain comment passes null for
        // both.
        val sender = PostCommentSender(
            postsApi, postId, viewerUserId, textToSend, null,
            target?.let { (comment, _) -> CommentReplyPreview(comment.id, comment.senderId, comment.text) },
            target?.let { (comment, author) -> PendingPostCommentReply(comment.id, comment.senderId, author, comment.text) },
            null, comments, expandedCommentIds, commentsState, context, isSending, commentText, senderReply,
        )
        // Set before the coroutine starts, so a second tap returns at the guard above; the field
        // and the reply banner are cleared at once rather than after the request.
        isSending.value = true
        commentText.value = ""
        replyTarget.value = null
        coroutineScope.launch {
            sender.send()
            // An unsent reply gets its target back, as the sender restored it.
            senderReply.value?.let { snapshot ->
                replyTarget.value = comments.value.firstOrNull { it.id == snapshot.commentId }?.let { it to snapshot.author }
            }
        }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back") }
            Text(text = "Комментарии", fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
        }
        if (commentsState.value.isNotEmpty()) {
            Text(text = commentsState.value, modifier = Modifier.padding(24.dp), color = Color(0xFF8E8E93))
        }
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Rows are keyed by comment id, which the merge keeps unique.
            items(count = rows.size, key = { index -> rows[index].comment.id }) { index ->
                itemContent.invoke(this, index)
            }
        }
        replyTarget.value?.let { (_, author) ->
            Text(
                text = "Ответ для $author",
                modifier = Modifier.padding(horizontal = 14.dp),
                color = Color(0xFF8E8E93),
                fontSize = 13.sp,
            )
        }
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = commentText.value,
                onValueChange = { commentText.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Добавьте комментарий…") },
            )
            // Enabled only while nothing is sending and the field holds non-blank text.
            IconButton(onClick = send, enabled = !isSending.value && commentText.value.isNotBlank()) {
                Icon(Icons.AutoMirrored.Filled.Send, "send")
            }
        }
    }
}

/**
 * Adds [comment] to [comments] (replacing one with the same id), keeping the list ordered by
 * creation time, oldest first.
 */
internal fun insertLocalPostComment(comments: List<PostCommentItem>, comment: PostCommentItem): List<PostCommentItem> =
    (comments.filter { it.id != comment.id } + comment).sortedBy { it.createdAtMs }

/**
 * Flattens comments into thread rows: each comment without a known parent at depth 0, followed,
 * when its id is in [expandedIds], by its direct replies one level deeper (recursively).
 */
internal fun buildPostCommentThreadRows(comments: List<PostCommentItem>, expandedIds: Set<String>): List<PostCommentThreadRow> {
    // Replies are grouped under their parent only when that parent is in the list; a reply whose
    // parent is absent becomes a top-level row below. Example: A, B replying to A and C replying
    // to B, with expanded {A}, give A at depth 0 with 1 reply, then B at depth 1 with 1 reply and
    // collapsed; C shows only once B is expanded too.
    val ids = comments.map { it.id }.toSet()
    val repliesByParent = comments.filter { it.replyPreview?.parentCommentID in ids }
        .groupBy { it.replyPreview!!.parentCommentID }
    val rows = mutableListOf<PostCommentThreadRow>()
    fun add(comment: PostCommentItem, depth: Int) {
        val replies = repliesByParent[comment.id].orEmpty()
        val expanded = comment.id in expandedIds
        // The count covers direct replies only and is given even when the thread is collapsed.
        rows += PostCommentThreadRow(comment, depth, replies.size, expanded)
        if (expanded) replies.forEach { add(it, depth + 1) }
    }
    // Top-level comments and replies keep the input order, which is oldest first when the list
    // came from insertLocalPostComment.
    comments.filter { it.replyPreview?.parentCommentID !in ids }.forEach { add(it, 0) }
    return rows
}

/**
 * A comment's time as the feed shows it: "только что", then minutes, hours and days ago, and the
 * date itself after a week.
 */
internal fun formatFeedRelativeDateRu(createdAtMs: Long, nowMs: Long = System.currentTimeMillis()): String {
    // Whole minutes, rounded down; a time in the future clamps to 0 and reads "только что".
    // Example: 90 minutes give "1 ч. назад", and 3000 minutes give 3000 / 1440 = 2, "2 дн. назад".
    val minutes = ((nowMs - createdAtMs) / 60_000L).coerceAtLeast(0)
    return when {
        minutes < 1 -> "только что"
        minutes < 60 -> "$minutes мин. назад"
        minutes < 24 * 60 -> "${minutes / 60} ч. назад"
        // From 10080 minutes, seven days, the date is printed with Russian month names in the
        // device's default time zone.
        minutes < 7 * 24 * 60 -> "${minutes / (24 * 60)} дн. назад"
        else -> SimpleDateFormat("d MMM yyyy", Locale("ru")).format(Date(createdAtMs))
    }
}
