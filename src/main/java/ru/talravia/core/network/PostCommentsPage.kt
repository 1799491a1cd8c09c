/*
 * One page of a post's comments, with its index and a flag for an empty last page.
 */
package ru.talravia.core.network

data class PostCommentsPage(
    val comments: List<PostCommentItem>,
    val pageIndex: Int,
    val isLastPageEmpty: Boolean,
)
