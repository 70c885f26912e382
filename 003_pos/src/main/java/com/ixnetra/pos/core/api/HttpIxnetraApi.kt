package com.ixnetra.pos.core.api

import com.ixnetra.pos.core.model.UpdateCouponBody
import com.ixnetra.pos.core.model.UpdateCustomerBody
import com.ixnetra.pos.core.model.UpdateDiscountBody

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

// Tolera campos desconocidos, omite nulls explícitos y codifica siempre los defaults.
val ixnetraPaymentJson: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    // Null properties are dropped when encoding with this instance; the payload builders below
    // write their nulls directly.
    explicitNulls = false
    encodeDefaults = true
}

/**
 * `customerGroupId` se envía siempre (null explícito si no hay grupo); el resto de opcionales
 * de texto solo si tienen valor.
 */
fun updateCustomerPayload(body: UpdateCustomerBody): JsonObject = buildJsonObject {
    // A missing group is sent as an explicit JSON null rather than left out.
    if (body.customerGroupId != null) {
        put("customerGroupId", body.customerGroupId)
    } else {
        put("customerGroupId", JsonNull)
    }
    // An empty tags list still sends the key, as an empty array.
    putJsonArray("tags") { body.tags.forEach { add(it) } }
    put("marketingConsent", body.marketingConsent)
    put("active", body.active)
    // Null text fields are left out of the payload entirely, unlike customerGroupId.
    body.firstName?.let { put("firstName", it) }
    body.lastName?.let { put("lastName", it) }
    body.phone?.let { put("phone", it) }
    body.email?.let { put("email", it) }
    body.birthDate?.let { put("birthDate", it) }
    body.gender?.let { put("gender", it) }
    body.notes?.let { put("notes", it) }
}

/** Los límites y fechas viajan siempre (null incluido); nombre, tipo, valor y alcance solo si tienen valor. */
fun updateDiscountPayload(body: UpdateDiscountBody): JsonObject = buildJsonObject {
    putJsonArray("targetItemIds") { body.targetItemIds.forEach { add(it) } }
    putJsonArray("targetCategoryIds") { body.targetCategoryIds.forEach { add(it) } }
    put("requiresApproval", body.requiresApproval)
    put("active", body.active)
    // A null value here is written as JSON null, so these keys are always present.
    put("description", body.description)
    put("minPurchaseAmount", body.minPurchaseAmount)
    put("maxDiscountAmount", body.maxDiscountAmount)
    put("validFrom", body.validFrom)
    put("validUntil", body.validUntil)
    put("maxTotalUses", body.maxTotalUses)
    put("maxUsesPerCustomer", body.maxUsesPerCustomer)
    // Null values leave these keys out of the payload.
    body.name?.let { put("name", it) }
    body.type?.let { put("type", it) }
    body.value?.let { put("value", it) }
    body.scope?.let { put("scope", it) }
}

/** Los límites y fechas viajan siempre (null incluido); el código solo si tiene valor. */
fun updateCouponPayload(body: UpdateCouponBody): JsonObject = buildJsonObject {
    put("active", body.active)
    put("maxUses", body.maxUses)
    put("maxUsesPerCustomer", body.maxUsesPerCustomer)
    put("minPurchaseAmount", body.minPurchaseAmount)
    put("validFrom", body.validFrom)
    put("validUntil", body.validUntil)
    body.code?.let { put("code", it) }
}
