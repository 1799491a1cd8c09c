/*
 * Draws one row of the posts overlay list as a FeedHomePostCardIOS. It reads the post at a given
 * index and overlays it with per-post and per-author values from shared MutableState maps. Values
 * in those maps take precedence over fields on the post itself, so counts and author details can
 * change without replacing items. The like and save toggles receive the same in-flight sets and
 * state maps that decide whether their buttons are enabled.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

/**
 * Holds all shared state so a lazy list can call it once per index; like, save and count maps are
 * keyed by post id, and handle, avatar and profile maps by author id.
 */
internal class PostsListOverlayItemContent(
	private val items: List<FeedPostPreview>,
	private val userId: String,
	private val onOpenProfile: (String) -> Unit,
	private val likeInFlightIds: MutableState<Set<String>>,
	private val likeStates: MutableState<Map<String, Boolean>>,
	private val likeCounts: MutableState<Map<String, Int>>,
	private val coroutineScope: CoroutineScope,
	private val postsApi: BackendPostsApi,
	private val context: Context,
	private val saveInFlightIds: MutableState<Set<String>>,
	private val saveStates: MutableState<Map<String, Boolean>>,
	private val onOpenPostComments: (FeedPostPreview) -> Unit,
	private val publicWebBaseUrl: String,
	private val onOpenPostLikes: (FeedPostPreview) -> Unit,
	private val authorHandles: MutableState<Map<String, String>>,
	private val commentCounts: MutableState<Map<String, Int>>,
	private val authorAvatars: MutableState<Map<String, String>>,
	private val authorProfiles: MutableState<Map<String, PublicUserSummary>>,
	private val activeVideoPostId: State<String?>,
	private val ownerActionsPostId: MutableState<String?>,
) {
	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		// Throws if index is outside items, so callers must pass indices taken from this same
		// list.
		val post = items[index]
		// Without a cached handle, falls back to the author id's last eight characters, e.g.
		// "a1b2c3d4e5f6" gives "c3d4e5f6"; a blank result becomes "unknown".
		val handle = authorHandles.value[post.authorId] ?: post.authorId.takeLast(8).ifBlank { "unknown" }
		val likesCount = likeCounts.value[post.id] ?: post.likesCount
		val commentsCount =
			commentCounts.value[post.id] ?: post.commentsCount
		// Both ids are trimmed so stray surrounding whitespace in either one does not hide
		// ownership.
		val isOwnPost = post.authorId.trim() == userId.trim()
		val avatarUrl = authorAvatars.value[post.authorId]
		// Counts are clamped to zero or more; like and save stay disabled when userId is blank or
		// while that post's id is in the matching in-flight set.
		FeedHomePostCardIOS(
		  post = post,
		  authorHandle = handle,
		  authorAvatarUrl = avatarUrl,
		  authorIsVerified =
			authorProfiles.value[post.authorId]?.isVerified == true,
		  authorIsAdmin =
			authorProfiles.value[post.authorId]?.isAdmin == true,
		  isActive = activeVideoPostId.value == post.id,
		  isLiked = likeStates.value[post.id] == true,
		  isSaved = saveStates.value[post.id] == true,
		  likesCount = likesCount.coerceAtLeast(0),
		  commentsCount = commentsCount.coerceAtLeast(0),
		  likeEnabled = userId.isNotBlank() && post.id !in likeInFlightIds.value,
		  saveEnabled = userId.isNotBlank() && post.id !in saveInFlightIds.value,
		  onAuthorClick = remember(onOpenProfile, handle) { FeedAuthorProfileClick(onOpenProfile, handle) },
		  onToggleLike = remember(
			userId, likeInFlightIds, post, likeStates, likeCounts, coroutineScope, postsApi, context,
		  ) {
			// Keyed on every captured value, so a changed post, scope or state holder produces a
			// fresh toggle instead of reusing one that holds old values.
			PostLikeToggle(
			  userId = userId,
			  post = post,
			  coroutineScope = coroutineScope,
			  likeInFlightIds = likeInFlightIds,
			  likeStates = likeStates,
			  likeCounts = likeCounts,
			  postsApi = postsApi,
			  context = context,
			)
		  },
		  onToggleSave = remember(
			userId, saveInFlightIds, post, saveStates, coroutineScope, postsApi, context,
		  ) {
			PostSaveToggle(
			  userId = userId,
			  post = post,
			  coroutineScope = coroutineScope,
			  saveInFlightIds = saveInFlightIds,
			  saveStates = saveStates,
			  postsApi = postsApi,
			  context = context,
			)
		  },
		  onOpenComments = remember(onOpenPostComments, post) { PostsListOpenCommentsAction(onOpenPostComments, post) },
		  onShare = remember(publicWebBaseUrl, context, post) { SharePostClick(post, publicWebBaseUrl, context) },
		  onOpenLikes = remember(onOpenPostLikes, post) { PostsListOpenLikesAction(onOpenPostLikes, post) },
		  onOpenCommentsLabel = remember(onOpenPostComments, post) { PostsListOpenCommentsSecondAction(onOpenPostComments, post) },
		  onOwnerActions = if (isOwnPost) {
			remember(post) { SetOwnerActionsPostIdAction(post, ownerActionsPostId) }
		  } else {
			// Posts by other authors get no owner-actions callback.
			null
		  },
		)
	}
}
