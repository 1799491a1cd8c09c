package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

private class ProfileHomePostsContentType(
    private val items: List<List<FeedPostPreview>>,
) {
    // Every row shares the same (null) content type; the lookup only checks the index.
    operator fun invoke(index: Int): Any? {
        // Throws for an index outside items.
        items[index]
        return null
    }
}
