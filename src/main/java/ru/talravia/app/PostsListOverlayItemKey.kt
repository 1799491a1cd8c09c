/*
 * Adapts a per-item key function to an index-based key lookup over items.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

internal class PostsListOverlayItemKey(
	private val key: (Any) -> Any,
	private val items: List<FeedPostPreview>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(items[index])
}
