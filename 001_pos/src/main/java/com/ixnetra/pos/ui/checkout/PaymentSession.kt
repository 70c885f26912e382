package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.auth.PlanManager
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.model.VenueConfig
import com.ixnetra.pos.core.printing.ComandaDispatcher
import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrintConfigCache
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.core.util.nowEpochMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Everything the checkout needs to run a charge on this terminal. */
data class PaymentSession(
    val api: IxnetraApi,
    val venue: Venue,
    val token: String,
    val staffId: String,
    val sync: SyncManager,
    val printer: PrinterPort,
    /** Kitchen ticket dispatcher, by default bound to [printer]. */
    val comandaDispatcher: ComandaDispatcher = ComandaDispatcher(printer),
    val comandaPrintCenter: ComandaPrintCenter = ComandaPrintCenter(comandaDispatcher, ::nowEpochMillis),
    /** Optional print config cache; null when none is supplied. */
    val printConfigCache: PrintConfigCache? = null,
    /** Scope for work launched by this session; supervised, on the default dispatcher. */
    val sessionScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    /** Optional role of the signed-in staff member. */
    val role: String? = null,
    /** Live venue config holder; yields null by default. */
    val venueConfig: () -> VenueConfig? = { null },
    val settings: () -> PosSettings,
) {
    /** Plan manager, created once on first access from [settings]. */
    val plan: PlanManager by lazy { PlanManager(settings) }
}
