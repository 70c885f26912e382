/*
 * Serializable error body whose message defaults to null when the field is absent.
 */
package com.ixnetra.pos.ui.catalogo

import kotlinx.serialization.Serializable

@Serializable
internal data class DiscountErrorBody(
  val message: String? = null,
)
