package com.ixnetra.pos.ui.impresion

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.PreviewItemBody
import com.ixnetra.pos.core.api.RoutingPreviewDto

/** Requests the routing preview for [items] and stores the result in [previewResult]. */
suspend fun previewRoutingInto(
    state: ImpresionState,
    items: List<PreviewItemBody>,
    previewResult: MutableState<RoutingPreviewDto?>
) {
    // The old preview stays in place until this call returns; a null result replaces it with null.
    val result = state.previewRouting(items)
    previewResult.value = result
}
