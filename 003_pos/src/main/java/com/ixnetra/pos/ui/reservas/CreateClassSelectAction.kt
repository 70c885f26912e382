package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ServiceOption

// Selects the given product in the create-class dialog.
private class CreateClassSelectAction(
    private val p: ServiceOption,
    private val productId: MutableState<String>,
) : () -> Unit {
    /**
     * Only the id is stored, so the row highlight matches products by id, not by instance.
     */
    override fun invoke(): Unit {
        productId.value = p.id
    }
}
