/*
 * Renders one coupon row of a lazy list by index, pairing the coupon with its discount and with
 * edit and delete actions bound to that coupon.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.model.CouponCode
import com.ixnetra.pos.core.model.Discount

internal class CouponListPaneItemContent(
  private val items: List<CouponCode>,
  private val discountsInlined: List<Discount>,
  private val onEditInlined: (CouponCode) -> Unit,
  private val onDeleteInlined: (CouponCode) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val coupon = items[index]
    // Linear scan per row: the first discount with a matching id wins, and the result is null when
    // none matches.
    val discount: Discount? = discountsInlined.firstOrNull { it.id == coupon.discountId }
    // Falls back to a dash placeholder when no discount matches.
    val name: String = discount?.name ?: "\u2014"
    // Remembered on the callback and coupon, so the row keeps the same lambda across
    // recompositions until either changes.
    val onEditAction: Function0<Unit> = remember(onEditInlined, coupon) {
        { onEditInlined(coupon) }
      }
    val onDeleteAction: Function0<Unit> = remember(onDeleteInlined, coupon) {
        { onDeleteInlined(coupon) }
      }
    CouponRow(coupon = coupon, discountName = name, onEdit = onEditAction, onDelete =
        onDeleteAction)
  }
}
