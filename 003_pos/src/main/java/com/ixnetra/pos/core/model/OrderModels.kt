package com.ixnetra.pos.core.model

import kotlin.random.Random

private const val HEX = "0123456789abcdef"

// Random 32-character lowercase hex id.
fun newIdempotencyId(): String {
    // Each of the 32 digits carries 4 bits, so an id holds 128 random bits.
    return buildString(32) { repeat(32) { append(HEX[Random.nextInt(16)]) } }
}
