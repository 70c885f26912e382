/*
 * Wraps a graphics API name and an optional cause, and derives from the name whether rendering is
 * hardware-accelerated and which label to display.
 */
package com.ixnetra.pos.core.model

/**
 * Active graphics API and, optionally, what forced it.
 */
data class GraphicsEngineInfo(
    val api: String,
    val forcedBy: String? = null,
) {
    /**
     * Names outside the listed APIs, other than UNKNOWN, still count as accelerated, even though
     * label shows them as Desconocido.
     */
    val accelerated: Boolean get() = !api.startsWith("SOFTWARE") && api != "UNKNOWN"
    val label: String get() = when {
        api == "DIRECT3D" -> "Direct3D"
        api == "METAL"    -> "Metal"
        api == "OPENGL"   -> "OpenGL"
        api == "VULKAN"   -> "Vulkan"
        api.startsWith("SOFTWARE") -> "Software (sin aceleración)"
        else              -> "Desconocido"
    }
}
