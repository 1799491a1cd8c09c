package ru.talravia.app

class PublicProfileItemTypeAlt(
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The result is always null, but an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? {
        // No content type: the item is only looked up.
        items[index]
        return null
    }
}
