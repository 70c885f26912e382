package com.ixnetra.pos.ui.ventas

// Content type por defecto: ningún ítem declara un tipo propio.
val itemContentType: (Any?) -> Any? = { null }
