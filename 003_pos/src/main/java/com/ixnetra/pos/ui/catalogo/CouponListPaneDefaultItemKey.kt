/*
 * Returns null for every coupon, so list items fall back to positional keys.
 */
package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.model.CouponCode

internal object CouponListPaneDefaultItemKey : Function1<CouponCode, Any?> {
  public override operator fun invoke(it: CouponCode): Any? = null

}
