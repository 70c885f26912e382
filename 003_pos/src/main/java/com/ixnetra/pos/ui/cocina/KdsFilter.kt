package com.ixnetra.pos.ui.cocina

// ── UI ────────────────────────────────────────────────────────────────────────

/** Status filters for the board (All / New / In Prep / Ready). */
enum class KdsFilter(val label: String, val status: String?) {
    /**
     * There is no COMPLETED filter, as completed tickets are never shown.
     */
    ALL("Todos", null), NEW("Nuevos", "NEW"), PREPARING("En prep.", "PREPARING"), READY("Listos", "READY"),
}
