/*
 * Serializable settings for one venue, where locale fields have defaults and legal or branding
 * fields default to null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when any key is absent.
 */
@Serializable
data class VenueConfig(
    val currency: String = "MXN",
    val timezone: String = "America/Mexico_City",
    val language: String = "es",
    val legalName: String? = null,
    val rfc: String? = null,
    val logo: String? = null,
    val primaryColor: String? = null,
)
