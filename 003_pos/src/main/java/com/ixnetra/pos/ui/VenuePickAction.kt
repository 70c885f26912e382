/*
 * Binds one venue to onPick, giving a zero-argument callback that always passes that venue.
 */
package com.ixnetra.pos.ui

import com.ixnetra.pos.core.model.Venue

private class VenuePickAction(
    private val onPick: (Venue) -> Unit,
    private val venue: Venue,
) : Function0<Unit> {
    override fun invoke(): Unit = onPick(venue)
}
