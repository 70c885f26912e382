/*
 * Lists five kinds of venue as plain constants that carry no data.
 */
package com.ixnetra.pos.ui.shell

enum class VenueCategory { FOOD, RETAIL, SERVICES, HOSPITALITY, ENTERTAINMENT }
