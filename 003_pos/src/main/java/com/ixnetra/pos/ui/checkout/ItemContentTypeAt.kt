package com.ixnetra.pos.ui.checkout

/** Content-type derivation by index for the open-accounts LazyColumn. */
internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) {
    /**
     * Declared nullable, yet contentType returns Any, so the result is never null.
     */
    fun contentTypeAt(index: Int): Any? = contentType(items[index])
}
