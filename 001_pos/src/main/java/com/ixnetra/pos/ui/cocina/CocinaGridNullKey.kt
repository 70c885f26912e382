package com.ixnetra.pos.ui.cocina

/** Tipo de contenido por defecto de la cuadrícula: `null` para cualquier ítem. */
object CocinaGridNullKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
