/*
 * Pairs a comment with its nesting depth, direct reply count and expanded flag.
 */
package ru.talravia.app

import ru.talravia.core.network.PostCommentItem

data class PostCommentThreadRow(
    val comment: PostCommentItem,
    val depth: Int,
    val directReplyCount: Int,
    val areRepliesExpanded: Boolean
)
