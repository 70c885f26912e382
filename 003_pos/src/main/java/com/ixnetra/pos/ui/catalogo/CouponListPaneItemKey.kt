/*
 * Looks up the coupon at an index and returns its key from the given function.
 */
package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.model.CouponCode

internal class CouponListPaneItemKey(
  private val key: Function1<CouponCode, Any>,
  private val items: List<CouponCode>,
) : Function1<Int, Any?> {
  public override operator fun invoke(index: Int): Any? = key(items[index])

}
