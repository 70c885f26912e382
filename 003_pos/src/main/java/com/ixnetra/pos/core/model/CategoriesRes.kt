/*
 * Menu category list response; fields missing from decoded input default to success with an empty
 * list.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesRes(
    val success: Boolean = true,
    val data: List<MenuCategory> = emptyList(),
    val message: String? = null,
)
