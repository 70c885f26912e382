package com.ixnetra.pos.core.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Writes every property, including defaults and nulls, so encoded objects keep a fixed key set;
 * unknown keys are ignored on decode.
 */
internal val jsonExplicitNulls = Json { ignoreUnknownKeys = true; explicitNulls = true; encodeDefaults = true }

internal fun updateStationPayload(body: UpdateStationBody): JsonObject = kotlinx.serialization.json.buildJsonObject {
    // A null printerId is sent as an explicit JSON null rather than left out.
    body.name?.let { put("name", it) }
    if (body.printerId != null) put("printerId", body.printerId) else put("printerId", kotlinx.serialization.json.JsonNull)
    // Unlike printerId, these fields are simply omitted when null.
    body.copies?.let { put("copies", it) }
    body.isDefault?.let { put("isDefault", it) }
    body.active?.let { put("active", it) }
}

internal fun assignRoutingPayload(body: AssignRoutingBody): JsonObject = kotlinx.serialization.json.buildJsonObject {
    // Null categories/products lists are left out of the payload.
    body.categories?.let { putJsonArray("categories") { it.forEach { entry -> add(jsonExplicitNulls.encodeToJsonElement(RoutingAssignmentEntry.serializer(), entry)) } } }
    body.products?.let { putJsonArray("products") { it.forEach { entry -> add(jsonExplicitNulls.encodeToJsonElement(RoutingAssignmentEntry.serializer(), entry)) } } }
}
