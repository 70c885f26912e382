package com.ixnetra.pos.ui.mesas

// Tipo de contenido por defecto: siempre null, sea cual sea el elemento.
object TableBillNullKeyFn5 : Function1<Any?, Any?> {
    /**
     * The argument is ignored, so every element gets the same null content type.
     */
    override fun invoke(it: Any?): Any? = null
}
