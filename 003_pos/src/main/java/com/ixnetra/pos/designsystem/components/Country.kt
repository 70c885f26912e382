package com.ixnetra.pos.designsystem.components

/**
 * Country record used by the phone picker.
 */
data class Country(
    /** ISO 3166-1 alpha-2, uppercase — e.g. "MX". */
    val isoCode: String,
    /** Dial code WITHOUT the leading "+" — e.g. "52". */
    val dialCode: String,
    /** Flag emoji. */
    val flag: String,
    /** Spanish localized country name. */
    val name: String,
)
