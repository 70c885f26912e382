package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.model.ServiceOption

/**
 * Adaptador de `contentType` por índice para la lista de servicios: resuelve el ítem en `items`
 * y le aplica la `contentType` recibida.
 */
class ServiceItemsContentType(
    private val contentType: (ServiceOption) -> Any?,
    private val items: List<ServiceOption>,
) : (Int) -> Any? {
    /**
     * index must be inside items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
