/*
 * Adapts an item-based span function into the index-based form a lazy grid calls, looking each
 * index up in the held item list.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Adapter providing per-index GridItemSpan resolution. */
class ProductGridItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must be within items; the span function gets the same scope plus the looked-up
     * item.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        it: Int,
    ): GridItemSpan = span(scope, items[it])
}
