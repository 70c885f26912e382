/*
 * Catalogue sections with their labels; Descuentos and Cupones share the PROMOTIONS feature code.
 */
package com.ixnetra.pos.ui.catalogo

enum class CatalogoSection(val label: String, val featureCode: String? = null) {
    PRODUCTOS("Productos"), CATEGORIAS("Categorías"),
    DESCUENTOS("Descuentos", "PROMOTIONS"),
    CUPONES("Cupones", "PROMOTIONS"),
}
