package com.ixnetra.pos.ui.impresion

/** Secciones del panel izquierdo de la configuración de impresión, en su orden. */
enum class ImpresionSection(val label: String) {
    IMPRESORAS("Impresoras"),
    ESTACIONES("Estaciones"),
    RUTEO("Ruteo"),
    PROBAR("Probar"),
}
