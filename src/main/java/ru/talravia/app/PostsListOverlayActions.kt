package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

/** Comment button of a card in [PostsListOverlayStubScreen]: hands the post to the comments callback. */
internal class PostsListOpenCommentsAction(
    private val onOpenPostComments: (FeedPostPreview) -> Unit,
    private val post: FeedPostPreview,
) : () -> Unit {
    override fun invoke() = onOpenPostComments(post)
}

/** The likes count of a card in [PostsListOverlayStubScreen]: hands the post to the likes callback. */
internal class PostsListOpenLikesAction(
    private val onOpenPostLikes: (FeedPostPreview) -> Unit,
    private val post: FeedPostPreview,
) : () -> Unit {
    override fun invoke() = onOpenPostLikes(post)
}

/** The comments link under a card in [PostsListOverlayStubScreen]: hands the post to the comments callback. */
internal class PostsListOpenCommentsSecondAction(
    private val onOpenPostComments: (FeedPostPreview) -> Unit,
    private val post: FeedPostPreview,
) : () -> Unit {
    override fun invoke() = onOpenPostComments(post)
}
