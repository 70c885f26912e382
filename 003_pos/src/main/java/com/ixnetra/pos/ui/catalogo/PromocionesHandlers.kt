package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.CouponCode
import com.ixnetra.pos.core.model.CreateCouponBody
import com.ixnetra.pos.core.model.CreateDiscountBody
import com.ixnetra.pos.core.model.Discount
import com.ixnetra.pos.core.model.UpdateCouponBody
import com.ixnetra.pos.core.model.UpdateDiscountBody
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.serialization.json.Json

/** Tolerant decoder for backend error bodies. */
private val discountErrorJson = Json { ignoreUnknownKeys = true }

/**
 * Best-effort extraction of the backend's `message` from a non-2xx response body.
 * Returns null when the body isn't a JSON object with a usable `message`.
 */
internal fun discountServerMessage(body: String): String? =
    runCatching { discountErrorJson.decodeFromString<DiscountErrorBody>(body) }
        .getOrNull()
        ?.message
        ?.trim()
        ?.takeIf { it.isNotBlank() }

/** Parses a numeric text field into a Double, or null when blank/unparseable. */
private fun numericOrNull(text: String): Double? = text.trim().takeIf { it.isNotBlank() }?.let(::parseMoney)

/** Parses an integer text field into an Int, or null when blank/unparseable. */
private fun intOrNull(text: String): Int? = text.trim().takeIf { it.isNotBlank() }?.toIntOrNull()

// --- Discount write mapping (form state -> request body) ----------------------------

/**
 * The value the backend should store for this discount. A comp is always stored as `100`.
 */
private fun DiscountFormData.resolvedValue(): Double =
    if (type == "COMP") 100.0 else parseMoney(valueText) ?: 0.0

/** Target item ids only matter when the scope is per-item; sent empty otherwise. */
private fun DiscountFormData.resolvedTargetItemIds(): List<String> =
    if (scope == "ITEM") targetItemIds else emptyList()

/** Target category ids only matter when the scope is per-category; sent empty otherwise. */
private fun DiscountFormData.resolvedTargetCategoryIds(): List<String> =
    if (scope == "CATEGORY") targetCategoryIds else emptyList()

/** Maps the create form state to a [CreateDiscountBody]. */
internal fun DiscountFormData.toCreateDiscountBody(): CreateDiscountBody =
    CreateDiscountBody(
        name = name.trim(),
        type = type,
        value = resolvedValue(),
        scope = scope,
        description = description.trim().takeIf { it.isNotBlank() },
        targetItemIds = resolvedTargetItemIds(),
        targetCategoryIds = resolvedTargetCategoryIds(),
        minPurchaseAmount = numericOrNull(minPurchaseText),
        maxDiscountAmount = numericOrNull(maxDiscountText),
        validFrom = validFrom.trim().takeIf { it.isNotBlank() },
        validUntil = validUntil.trim().takeIf { it.isNotBlank() },
        maxTotalUses = intOrNull(maxTotalUsesText),
        maxUsesPerCustomer = intOrNull(maxUsesPerCustomerText),
        requiresApproval = requiresApproval,
        active = active,
    )

/** Maps the edit form state to an [UpdateDiscountBody]. */
internal fun DiscountFormData.toUpdateDiscountBody(): UpdateDiscountBody =
    UpdateDiscountBody(
        name = name.trim(),
        description = description.trim().takeIf { it.isNotBlank() },
        type = type,
        value = resolvedValue(),
        scope = scope,
        targetItemIds = resolvedTargetItemIds(),
        targetCategoryIds = resolvedTargetCategoryIds(),
        minPurchaseAmount = numericOrNull(minPurchaseText),
        maxDiscountAmount = numericOrNull(maxDiscountText),
        validFrom = validFrom.trim().takeIf { it.isNotBlank() },
        validUntil = validUntil.trim().takeIf { it.isNotBlank() },
        maxTotalUses = intOrNull(maxTotalUsesText),
        maxUsesPerCustomer = intOrNull(maxUsesPerCustomerText),
        requiresApproval = requiresApproval,
        active = active,
    )

/** Creates a discount under the session's venue. */
internal suspend fun createDiscount(
    api: IxnetraApi,
    session: PaymentSession,
    form: DiscountFormData,
): ApiResult<Discount> = api.createDiscount(session.venue.id, form.toCreateDiscountBody(), session.token)

/** Updates an existing discount under the session's venue. */
internal suspend fun updateDiscount(
    api: IxnetraApi,
    session: PaymentSession,
    discountId: String,
    form: DiscountFormData,
): ApiResult<Unit> = api.updateDiscount(session.venue.id, discountId, form.toUpdateDiscountBody(), session.token)

// --- Coupon write mapping (form state -> request body) ------------------------------

/** The code as the backend expects it: uppercased and trimmed. */
private fun CouponFormData.resolvedCode(): String = code.trim().uppercase()

/** Maps the create form state to a [CreateCouponBody]. */
internal fun CouponFormData.toCreateCouponBody(): CreateCouponBody =
    CreateCouponBody(
        discountId = discountId.orEmpty(),
        code = resolvedCode(),
        maxUses = intOrNull(maxUsesText),
        maxUsesPerCustomer = intOrNull(maxUsesPerCustomerText),
        minPurchaseAmount = numericOrNull(minPurchaseText),
        validFrom = validFrom.trim().takeIf { it.isNotBlank() },
        validUntil = validUntil.trim().takeIf { it.isNotBlank() },
        active = active,
    )

/** Maps the edit form state to an [UpdateCouponBody]. */
internal fun CouponFormData.toUpdateCouponBody(): UpdateCouponBody =
    UpdateCouponBody(
        code = resolvedCode(),
        maxUses = intOrNull(maxUsesText),
        maxUsesPerCustomer = intOrNull(maxUsesPerCustomerText),
        minPurchaseAmount = numericOrNull(minPurchaseText),
        validFrom = validFrom.trim().takeIf { it.isNotBlank() },
        validUntil = validUntil.trim().takeIf { it.isNotBlank() },
        active = active,
    )

/** Creates a coupon under the session's venue. */
internal suspend fun createCoupon(
    api: IxnetraApi,
    session: PaymentSession,
    form: CouponFormData,
): ApiResult<CouponCode> =
    api.createCoupon(session.venue.id, form.toCreateCouponBody(), session.token)

/** Updates an existing coupon under the session's venue. */
internal suspend fun updateCoupon(
    api: IxnetraApi,
    session: PaymentSession,
    couponId: String,
    form: CouponFormData,
): ApiResult<Unit> = api.updateCoupon(session.venue.id, couponId, form.toUpdateCouponBody(), session.token)
