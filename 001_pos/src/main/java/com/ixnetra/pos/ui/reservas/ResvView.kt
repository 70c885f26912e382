package com.ixnetra.pos.ui.reservas

/**
 * Sub-views of the Reservas module (Day / Week / List / Classes / Waitlist).
 */
enum class ResvView { DAY, WEEK, LIST, CLASSES, WAITLIST }
