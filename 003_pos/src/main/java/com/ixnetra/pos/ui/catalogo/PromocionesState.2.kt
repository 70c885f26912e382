package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.model.CouponCode
import com.ixnetra.pos.core.model.Discount
import com.ixnetra.pos.core.model.asDouble

/** Crea un form vacío (tipo PERCENTAGE, ámbito ORDER, activa por defecto). */
internal fun blankDiscountForm() = DiscountFormData(
    id = null,
    name = "",
    description = "",
    type = "PERCENTAGE",
    value = "",
    scope = "ORDER",
    targetItemIds = emptyList(),
    targetCategoryIds = emptyList(),
    minPurchaseAmount = "",
    maxDiscountAmount = "",
    validFrom = "",
    validUntil = "",
    maxTotalUses = "",
    maxUsesPerCustomer = "",
    requiresApproval = false,
    active = true,
)

/** Número "crudo" para pre-rellenar un campo de texto. */
private fun rawNumberText(value: Double?): String =
    if (value == null) "" else if (value == value.toInt().toDouble()) value.toInt().toString() else value.toString()

/** Rellena el form a partir de una promo existente. */
private fun Discount.toFormData(): DiscountFormData = DiscountFormData(
    id = id,
    name = name ?: "",
    description = description ?: "",
    type = type ?: "PERCENTAGE",
    value = if (type == "COMP") "" else rawNumberText(value.asDouble()),
    scope = scope ?: "ORDER",
    targetItemIds = targetItemIds,
    targetCategoryIds = targetCategoryIds,
    minPurchaseAmount = rawNumberText(minPurchaseAmount.asDouble()),
    maxDiscountAmount = rawNumberText(maxDiscountAmount.asDouble()),
    validFrom = validFrom?.take(10) ?: "",
    validUntil = validUntil?.take(10) ?: "",
    maxTotalUses = maxTotalUses?.toString() ?: "",
    maxUsesPerCustomer = maxUsesPerCustomer?.toString() ?: "",
    requiresApproval = requiresApproval ?: false,
    active = active ?: true,
)

/** Crea un form de cupón vacío (activo por defecto). */
internal fun blankCouponForm() = CouponFormData(
    id = null,
    code = "",
    discountId = null,
    maxUses = "",
    maxUsesPerCustomer = "",
    minPurchaseAmount = "",
    validFrom = "",
    validUntil = "",
    active = true,
)

/** Rellena el form a partir de un cupón existente. */
private fun CouponCode.toFormData(): CouponFormData = CouponFormData(
    id = id,
    code = code ?: "",
    discountId = discountId,
    maxUses = maxUses?.toString() ?: "",
    maxUsesPerCustomer = maxUsesPerCustomer?.toString() ?: "",
    minPurchaseAmount = rawNumberText(minPurchaseAmount.asDouble()),
    validFrom = validFrom?.take(10) ?: "",
    validUntil = validUntil?.take(10) ?: "",
    active = active ?: true,
)
