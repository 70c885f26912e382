/*
 * Turns discount and coupon form state into create and update request bodies and sends them
 * through IxnetraApi, using the session's venue id and token. The pure mappers trim text fields,
 * turn blanks into null and parse numbers leniently. They also force COMP discounts to 100, drop
 * target lists that don't match the scope and uppercase coupon codes. Each suspend wrapper builds
 * its body and returns the ApiResult from the API unchanged. discountServerMessage recovers the
 * backend's message from an error body.
 */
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

// Extrae el `message` del backend a partir del cuerpo de error: la cadena JSON se
// decodifica con el serializador generado y sólo se lee su campo message. Si el
// cuerpo no es JSON o no trae message, devuelve null.
private val discountErrorJson = Json { ignoreUnknownKeys = true }

/**
 * Any decode failure is caught by runCatching, and a message that is only whitespace is also
 * reduced to null. For example, {"message":"  "} yields null, while {"message":" Sin stock "}
 * yields "Sin stock".
 */
fun discountServerMessage(body: String): String? {
    val msg = runCatching {
        discountErrorJson.decodeFromString(DiscountErrorBody.serializer(), body).message
    }.getOrNull()
    return msg?.trim()?.ifEmpty { null }
}

/**
 * Blank input short-circuits to null before parseMoney is reached; otherwise the trimmed text goes
 * to parseMoney.
 */
private fun numericOrNull(text: String): Double? = text.trim().ifEmpty { null }?.parseMoney()
/**
 * toIntOrNull also yields null for non-digits or values outside Int, so "12a" and "3000000000"
 * both become null rather than throwing.
 */
private fun intOrNull(text: String): Int? = text.trim().ifEmpty { null }?.toIntOrNull()

// COMP (cortesía) siempre 100%; el resto usa el valor capturado por el usuario.
private fun DiscountFormData.resolvedVal(): Double = if (type == "COMP") 100.0 else (valueText.parseMoney() ?: 0.0)
// Las listas de destino sólo se envían cuando el ámbito coincide (ITEM/CATEGORY).
private fun DiscountFormData.resolvedItems(): List<String> = if (scope == "ITEM") targetItemIds else emptyList()
private fun DiscountFormData.resolvedCats(): List<String> = if (scope == "CATEGORY") targetCategoryIds else emptyList()

// Mapeo form → body (lógica pura, testeable): textos recortados y vacíos como null.
fun DiscountFormData.toCreateDiscountBody() = CreateDiscountBody(
    name = name.trim(),
    type = type,
    value = resolvedVal(),
    scope = scope,
    description = description.trim().ifEmpty { null },
    targetItemIds = resolvedItems(),
    targetCategoryIds = resolvedCats(),
    minPurchaseAmount = numericOrNull(minPurchaseText),
    maxDiscountAmount = numericOrNull(maxDiscountText),
    validFrom = validFrom.trim().ifEmpty { null },
    validUntil = validUntil.trim().ifEmpty { null },
    maxTotalUses = intOrNull(maxTotalUsesText),
    maxUsesPerCustomer = intOrNull(maxUsesPerCustomerText),
    requiresApproval = requiresApproval,
    active = active,
)

/**
 * Maps every field the same way as toCreateDiscountBody, so create and edit send identically
 * normalized values. A change to one mapping needs the same change here.
 */
fun DiscountFormData.toUpdateDiscountBody() = UpdateDiscountBody(
    name = name.trim(),
    description = description.trim().ifEmpty { null },
    type = type,
    value = resolvedVal(),
    scope = scope,
    targetItemIds = resolvedItems(),
    targetCategoryIds = resolvedCats(),
    minPurchaseAmount = numericOrNull(minPurchaseText),
    maxDiscountAmount = numericOrNull(maxDiscountText),
    validFrom = validFrom.trim().ifEmpty { null },
    validUntil = validUntil.trim().ifEmpty { null },
    maxTotalUses = intOrNull(maxTotalUsesText),
    maxUsesPerCustomer = intOrNull(maxUsesPerCustomerText),
    requiresApproval = requiresApproval,
    active = active,
)

/**
 * The venue id and token come from the session, so the discount is created for the session's
 * venue.
 */
suspend fun createDiscount(api: IxnetraApi, session: PaymentSession, form: DiscountFormData): ApiResult<Discount> =
    api.createDiscount(session.venue.id, form.toCreateDiscountBody(), session.token)

/**
 * discountId selects the record to update, and the call yields no payload on success.
 */
suspend fun updateDiscount(api: IxnetraApi, session: PaymentSession, discountId: String, form: DiscountFormData): ApiResult<Unit> =
    api.updateDiscount(session.venue.id, discountId, form.toUpdateDiscountBody(), session.token)

// ── Cupones ─────────────────────────────────────────────────────────────────
// El código se envía recortado y en MAYÚSCULAS.
private fun CouponFormData.resolvedCode(): String = code.trim().uppercase()

/**
 * The code passes through resolvedCode, so " summer10 " is sent as "SUMMER10". uppercase() does
 * not depend on the device locale.
 */
fun CouponFormData.toCreateCouponBody() = CreateCouponBody(
    discountId = discountId ?: "",
    code = resolvedCode(),
    maxUses = intOrNull(maxUsesText),
    maxUsesPerCustomer = intOrNull(maxUsesPerCustomerText),
    minPurchaseAmount = numericOrNull(minPurchaseText),
    validFrom = validFrom.trim().ifEmpty { null },
    validUntil = validUntil.trim().ifEmpty { null },
    active = active,
)

/**
 * Unlike the create body, this one carries no discountId. The remaining fields are mapped the same
 * way as in toCreateCouponBody.
 */
fun CouponFormData.toUpdateCouponBody() = UpdateCouponBody(
    code = resolvedCode(),
    maxUses = intOrNull(maxUsesText),
    maxUsesPerCustomer = intOrNull(maxUsesPerCustomerText),
    minPurchaseAmount = numericOrNull(minPurchaseText),
    validFrom = validFrom.trim().ifEmpty { null },
    validUntil = validUntil.trim().ifEmpty { null },
    active = active,
)

/**
 * The ApiResult carries the created CouponCode on success.
 */
suspend fun createCoupon(api: IxnetraApi, session: PaymentSession, form: CouponFormData): ApiResult<CouponCode> =
    api.createCoupon(session.venue.id, form.toCreateCouponBody(), session.token)

/**
 * couponId selects the coupon, and the body is built by toUpdateCouponBody.
 */
suspend fun updateCoupon(api: IxnetraApi, session: PaymentSession, couponId: String, form: CouponFormData): ApiResult<Unit> =
    api.updateCoupon(session.venue.id, couponId, form.toUpdateCouponBody(), session.token)
