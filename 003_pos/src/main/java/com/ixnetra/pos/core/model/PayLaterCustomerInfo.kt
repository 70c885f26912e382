package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/** Customer info for pay-later orders. ALL fields optional. */
@Serializable
data class PayLaterCustomerInfo(
    val id: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val phone: String? = null
)
