package com.ixnetra.pos.desktop

import androidx.compose.ui.window.application

/**
 * Lee la variable de entorno `IXNETRA_RENDER_API` y, si el valor es válido para el
 * sistema operativo actual, lo fija en la propiedad `skiko.renderApi`.
 * Devuelve el nombre de la variable si se aplicó, o null si no.
 */
private fun applyRenderApiOverride(): String? {
    // Trimmed and uppercased, so case and padding don't matter; unset or blank returns null with
    // no log.
    val req = System.getenv("IXNETRA_RENDER_API")?.trim()?.uppercase()?.takeIf { it.isNotBlank() } ?: return null
    val os = (System.getProperty("os.name") ?: "").lowercase()
    val valid = when {
        "win" in os -> setOf("DIRECT3D", "OPENGL", "SOFTWARE", "SOFTWARE_FAST", "SOFTWARE_COMPAT")
        "mac" in os -> setOf("METAL", "SOFTWARE", "SOFTWARE_COMPAT")
        else -> setOf("OPENGL", "SOFTWARE", "SOFTWARE_FAST", "SOFTWARE_COMPAT")
    }
    // A name not listed for this OS is only logged; the property stays untouched.
    if (req !in valid) {
        println("[Ixnetra] IXNETRA_RENDER_API='$req' no es válido en este sistema; se ignora.")
        return null
    }
    // Must be set before Skiko picks a renderer; the top-level initializer runs this before main.
    System.setProperty("skiko.renderApi", req)
    println("[Ixnetra] Motor de gráficos forzado por IXNETRA_RENDER_API=$req")
    return "IXNETRA_RENDER_API"
}

// Se evalúa al cargar el archivo, antes de que arranque la aplicación de Compose.
internal val forcedRenderApiBy: String? = applyRenderApiOverride()

fun main() = application(content = `ComposableSingletons$MainKt`.`lambda$-422712458`)
