/*
 * Drives the Descuentos and Cupones tabs of the catalog: one composable starts data loads as side
 * effects, the other renders the matching list pane inside a PlanGate. Both read one shared
 * PromocionesState and check the "PROMOTIONS" plan flag, so a plan that requires an upgrade skips
 * loading. Delete callbacks only stage the chosen item in state.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.ixnetra.pos.designsystem.components.PlanGate
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Promocionales de Catálogo tab groups: Descuentos + Cupones. Plan-gated by
 * `PROMOTIONS` — when the tier is locked, the list is wrapped in a [PlanGate].
 */

/** Loads Descuentos (DESCUENTOS) / Cupones (CUPONES) whenever the section is shown or the venue changes. */
@Composable
internal fun PromocionesEffects(section: CatalogoSection, session: PaymentSession, promos: PromocionesState) {
  // Keyed on section and venue id, so switching tabs or venues restarts the effect and cancels the
  // previous key's coroutine.
  LaunchedEffect(section, session.venue.id) {
    // The plan is not an effect key, so a plan change alone does not re-run this load.
    if (section == CatalogoSection.DESCUENTOS && !session.plan.requiresUpgrade("PROMOTIONS")) {
      promos.loadDiscounts()
    }
  }
  // Each sub-section loads only its own data.
  LaunchedEffect(section, session.venue.id) {
    if (
      section == CatalogoSection.CUPONES &&
      !session.plan.requiresUpgrade("PROMOTIONS")
    ) {
      promos.loadCoupons()
    }
  }
}

@Composable
internal fun PromocionesSectionContent(
  section: CatalogoSection,
  promos: PromocionesState,
  session: PaymentSession,
) {
  // Sections other than these two render nothing here.
  when (section) {
    CatalogoSection.DESCUENTOS -> {
      val locked = session.plan.requiresUpgrade("PROMOTIONS")
      PlanGate(
        locked = locked,
        featureLabel = "Descuentos",
        requiredTierLabel = session.plan.requiredTierLabel("PROMOTIONS") ?: "Pro",
      ) {
        DiscountListPane(
          discounts = promos.discounts,
          loading = promos.loading,
          loadError = promos.loadError,
          onAdd = promos::openNewDiscount,
          onEdit = promos::openEditDiscount,
          onDelete = {
            promos.dialogBusy = false
            promos.dialogError = null
            promos.discountToDelete = it
          },
        )
      }
    }
    CatalogoSection.CUPONES -> {
      val locked = session.plan.requiresUpgrade("PROMOTIONS")
      PlanGate(
        locked = locked,
        featureLabel = "Cupones",
        requiredTierLabel = session.plan.requiredTierLabel("PROMOTIONS") ?: "Pro",
      ) {
        // Also receives the discounts list from the same shared state.
        CouponListPane(
          coupons = promos.coupons,
          discounts = promos.discounts,
          loading = promos.loading,
          loadError = promos.loadError,
          onAdd = promos::openNewCoupon,
          onEdit = promos::openEditCoupon,
          onDelete = {
            promos.dialogBusy = false
            promos.dialogError = null
            promos.couponToDelete = it
          },
        )
      }
    }
    else -> Unit
  }
}
