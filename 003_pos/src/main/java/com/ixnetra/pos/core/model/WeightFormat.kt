package com.ixnetra.pos.core.model

import java.util.Locale

/** Kilos con tres decimales (gramos exactos) y punto decimal, p. ej. 0.435. */
fun formatWeightKg(kg: Double): String = String.format(Locale.US, "%.3f", kg)
