package dev.bradatix.ncarousel.ui.library

/** Content-type resolver for LazyList items; every item has the null content type. */
private class ListContentTypeLambda(
    private val items: List<LibraryRow>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup still fails for an index outside the list.
        @Suppress("UNUSED_EXPRESSION")
        items[index]
        // Returning null for every row puts all items in one content type.
        return null
    }
}
