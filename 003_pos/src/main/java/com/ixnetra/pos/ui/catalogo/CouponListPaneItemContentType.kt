/*
 * Looks up the coupon at an index and returns its content type from the given function.
 */
package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.model.CouponCode

internal class CouponListPaneItemContentType(
  private val contentType: Function1<CouponCode, Any?>,
  private val items: List<CouponCode>,
) : Function1<Int, Any?> {
  public override operator fun invoke(index: Int): Any? = contentType(items[index])

}
