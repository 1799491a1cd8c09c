/*
 * Adapts a per-item content-type function to the index-based form that lazy lists take.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

internal class PostsListOverlayItemContentType(
	private val contentType: (Any) -> Any?,
	private val items: List<FeedPostPreview>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = contentType(items[index])
}
