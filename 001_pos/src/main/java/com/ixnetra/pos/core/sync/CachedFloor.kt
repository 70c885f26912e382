/*
 * Holds a floor's tables and layout elements as a serializable snapshot.
 */
package com.ixnetra.pos.core.sync

import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.TableInfo
import kotlinx.serialization.Serializable

/**
 * The empty-list defaults let kotlinx decoding accept input that lacks either field.
 */
@Serializable
data class CachedFloor(
    val tables: List<TableInfo> = emptyList(),
    val elements: List<FloorElementInfo> = emptyList(),
)
