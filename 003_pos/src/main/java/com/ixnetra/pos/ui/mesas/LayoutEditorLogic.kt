package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.UpdateFloorElementBody

/** Rejilla (snap) del lienzo: 0.05 = múltiplos de 5% del plano. */
const val FLOOR_GRID = 0.05

/** Formas y orientaciones válidas para mesas. */
val TABLE_SHAPES = listOf("SQUARE", "ROUND", "RECTANGLE")
val TABLE_ROTATIONS = listOf(0, 90, 180, 270)

/** Paleta de colores (hex) para elementos de decoración. */
val ELEMENT_COLORS = listOf("#424242", "#795548", "#E0E0E0", "#8D6E63")

// ----- Helpers puros del editor (testeables sin Android) -----

/** Snap de una coordenada a la rejilla del plano (0..1). */
fun snapToGrid(v: Double, step: Double = FLOOR_GRID): Double {
    // Math.rint rounds ties to the even step, and the product can carry float error. For example,
    // 0.37 / 0.05 = 7.4, which rounds to 7 and gives 0.35000000000000003.
    val snapped = Math.rint(v / step) * step
    return snapped.coerceIn(0.0, 1.0)
}

/** Posición normalizada (0..1) de una coordenada tras desplazarla `dragPx` píxeles. */
fun draggedNormalized(basePos: Double, dragPx: Float, canvasPx: Float): Double {
    // A zero or negative canvas size would make the division below invalid, so the clamped base
    // position is returned unchanged.
    if (canvasPx <= 0f) return basePos.coerceIn(0.0, 1.0)
    // With base 0.5, a 400 px canvas and a 40 px drag, the result is (200 + 40) / 400 = 0.6.
    return ((basePos * canvasPx + dragPx) / canvasPx).coerceIn(0.0, 1.0)
}

/** Sugiere un nº de mesa libre: mayor numérico existente +1, o cantidad+1 si no hay. */
fun suggestTableNumber(existing: List<String>): String =
    existing.mapNotNull { it.trim().toIntOrNull() }.maxOrNull()?.let { (it + 1).toString() }
        ?: (existing.size + 1).toString()

fun shapeLabel(shape: String): String = when (shape) {
    "SQUARE" -> "Cuadrada"
    "ROUND" -> "Redonda"
    "RECTANGLE" -> "Rectangular"
    else -> shape
}

/**
 * Tamaño por defecto (ancho, alto) normalizados de un elemento al crearlo desde el
 * inventario "+". La puerta queda algo menor. Tipos sin tamaño → null.
 */
fun defaultElementSize(type: String): Pair<Double, Double>? = when (type) {
    "BAR_COUNTER", "SERVICE_AREA" -> 0.15 to 0.10
    "DOOR" -> 0.08 to 0.05
    else -> null
}

/**
 * Ancla de un elemento para seleccionar/borrar: el punto medio entre ambos extremos
 * para un muro con extremo final, la posición para el resto.
 */
fun elementAnchor(el: FloorElementInfo): Pair<Double, Double> =
    if (el.type == "WALL" && el.endX != null && el.endY != null) {
        (el.positionX + el.endX) / 2 to (el.positionY + el.endY) / 2
    } else {
        el.positionX to el.positionY
    }

/**
 * Cuerpo de PATCH para mover [el] por el vector normalizado (dx, dy), con clamp
 * 0..1. Un muro desplaza sus DOS extremos (mover el cuerpo);
 * mover un extremo es redimensionar.
 */
fun movedElement(el: FloorElementInfo, dx: Double, dy: Double): UpdateFloorElementBody {
    val nx = (el.positionX + dx).coerceIn(0.0, 1.0)
    val ny = (el.positionY + dy).coerceIn(0.0, 1.0)
    // Start and end are clamped separately. A wall pushed against an edge therefore changes length
    // or angle instead of stopping as a whole. A wall without an end moves only its position.
    return if (el.type == "WALL" && el.endX != null && el.endY != null) {
        UpdateFloorElementBody(
            positionX = nx,
            positionY = ny,
            endX = (el.endX + dx).coerceIn(0.0, 1.0),
            endY = (el.endY + dy).coerceIn(0.0, 1.0),
        )
    } else {
        UpdateFloorElementBody(positionX = nx, positionY = ny)
    }
}

/** Etiqueta legible para cada tipo de elemento en el inventario. */
fun elementTypeLabel(type: String): String = when (type) {
    "SERVICE_AREA" -> "Área"
    "BAR_COUNTER" -> "Barra"
    "DOOR" -> "Puerta"
    "WALL" -> "Pared"
    "LABEL" -> "Etiqueta"
    "TABLE" -> "Mesa"
    else -> type
}

// ----- Resize por esquina (elementos rectangulares, opción ajustar) -----

/**
 * Coordenadas normalizadas de una esquina de un elemento rectangular (barra/área/
 * puerta), a partir de su centro y su ancho/alto por defecto (si no tiene
 * width/height, p. ej. puerta creada sin tamaño).
 */
fun rectCornerAnchor(el: FloorElementInfo, corner: RectCorner): Pair<Double, Double> {
    // Width comes from the stored value, then the type default, then 0.10 × 0.06 for types with no
    // default.
    val w = el.width ?: defaultElementSize(el.type)?.first ?: 0.10
    val h = el.height ?: defaultElementSize(el.type)?.second ?: 0.06
    val left = el.positionX - w / 2
    val right = el.positionX + w / 2
    val top = el.positionY - h / 2
    val bottom = el.positionY + h / 2
    return when (corner) {
        RectCorner.TOP_LEFT -> left to top
        RectCorner.TOP_RIGHT -> right to top
        RectCorner.BOTTOM_LEFT -> left to bottom
        RectCorner.BOTTOM_RIGHT -> right to bottom
    }
}

/**
 * Cuerpo de PATCH para redimensionar [el] arrastrando su esquina [corner] por el
 * vector normalizado (dxNorm, dyNorm). El lado opuesto queda fijo; el centro debe
 * moverse a la mitad, nunca solo la esquina. Ancho/alto quedan acotados al mínimo
 * y máximo útil del plano.
 */
fun resizedRectElement(
    el: FloorElementInfo, corner: RectCorner, dxNorm: Double, dyNorm: Double,
): UpdateFloorElementBody {
    // These are the same fallbacks as in rectCornerAnchor. The handle position and the resize must
    // agree, so change both together.
    val w0 = el.width ?: defaultElementSize(el.type)?.first ?: 0.10
    val h0 = el.height ?: defaultElementSize(el.type)?.second ?: 0.06

    var left = el.positionX - w0 / 2
    var right = el.positionX + w0 / 2
    var top = el.positionY - h0 / 2
    var bottom = el.positionY + h0 / 2

    val draggingLeft = corner == RectCorner.TOP_LEFT || corner == RectCorner.BOTTOM_LEFT
    val draggingTop = corner == RectCorner.TOP_LEFT || corner == RectCorner.TOP_RIGHT

    if (draggingLeft) left += dxNorm else right += dxNorm
    if (draggingTop) top += dyNorm else bottom += dyNorm

    // Evita que los lados se crucen antes del clamp final al rango útil del plano.
    var w = (right - left).coerceIn(MIN_ELEMENT_SIZE, MAX_ELEMENT_SIZE)
    // The dragged side is rebuilt from the fixed opposite side after clamping, so the fixed side
    // never moves. With right = 0.50 and left dragged to 0.48, the width of 0.02 becomes 0.05 and
    // left lands at 0.45.
    if (draggingLeft) left = right - w else right = left + w
    var h = (bottom - top).coerceIn(MIN_ELEMENT_SIZE, MAX_ELEMENT_SIZE)
    if (draggingTop) top = bottom - h else bottom = top + h

    // Only the center is clamped to 0..1; width and height are not, so a box near an edge can
    // still extend past the plane. Rotation is copied unchanged, and the drag is applied along the
    // unrotated axes.
    return UpdateFloorElementBody(
        positionX = ((left + right) / 2).coerceIn(0.0, 1.0),
        positionY = ((top + bottom) / 2).coerceIn(0.0, 1.0),
        width = w,
        height = h,
        rotation = el.rotation,
    )
}

// ----- Resize por extremos (muros) -----

/**
 * Cuerpo de PATCH para mover UN extremo de un muro (redimensionar con los
 * handles de la UI). [dragStart]=true mueve el punto inicial (positionX/Y),
 * false el final (endX/endY). Las coordenadas movidas quedan acotadas a 0..1.
 */
fun resizedWallEndpoint(
    el: FloorElementInfo, dragStart: Boolean, dxNorm: Double, dyNorm: Double,
): UpdateFloorElementBody =
    if (dragStart) {
        // The other endpoint is passed through as is, even when null.
        UpdateFloorElementBody(
            positionX = (el.positionX + dxNorm).coerceIn(0.0, 1.0),
            positionY = (el.positionY + dyNorm).coerceIn(0.0, 1.0),
            endX = el.endX,
            endY = el.endY,
        )
    } else {
        // If the wall has no end yet, the end starts from the start point, so this drag opens a
        // segment from there.
        UpdateFloorElementBody(
            positionX = el.positionX,
            positionY = el.positionY,
            endX = ((el.endX ?: el.positionX) + dxNorm).coerceIn(0.0, 1.0),
            endY = ((el.endY ?: el.positionY) + dyNorm).coerceIn(0.0, 1.0),
        )
    }

/** Tipos que se dibujan rectangulares en el plano (el resto es circular). */
fun isRectElement(type: String): Boolean =
    type == "BAR_COUNTER" || type == "SERVICE_AREA" || type == "DOOR"

/** Tamaño mínimo/máximo que el editor permite para un elemento (fracción 0..1). */
const val MIN_ELEMENT_SIZE = 0.05
const val MAX_ELEMENT_SIZE = 0.8
