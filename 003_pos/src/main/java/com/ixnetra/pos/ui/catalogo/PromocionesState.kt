/*
 * Holds the observable state for the discount and coupon screens of the session's venue, plus the
 * helpers that turn those models into editable forms. The suspend loaders are awaited by the
 * caller. Save and delete return at once and run their request in the given scope on
 * Dispatchers.IO, then write results back on the scope's own context. A non-null form field means
 * its dialog is open, and a null id in that form means create rather than edit. dialogBusy and
 * dialogError are shared by every dialog, so each open resets them.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.CouponCode
import com.ixnetra.pos.core.model.Discount
import com.ixnetra.pos.core.model.asDouble
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// State for the discounts and coupons screens: lists, load status and the
// create/edit/delete dialogs. Mutations run in the given scope on Dispatchers.IO.
class PromocionesState(
    internal val api: IxnetraApi,
    internal val session: PaymentSession,
    private val scope: CoroutineScope,
) {
    /**
     * Replaced whole on each successful load; on failure the old list stays visible next to
     * loadError.
     */
    var discounts by mutableStateOf<List<Discount>>(emptyList())
        private set
    var coupons by mutableStateOf<List<CouponCode>>(emptyList())
        private set
    /**
     * Shared by both loaders; loadCoupons can chain into loadDiscounts, which sets loading back to
     * true until that second request ends.
     */
    var loading by mutableStateOf(false)
        private set
    var loadError by mutableStateOf<String?>(null)
        private set

    // Discount dialogs: null = closed; null id = create, non-null id = edit.
    var discountForm by mutableStateOf<DiscountFormData?>(null)
        private set
    /**
     * Has a public setter so the screen can pick a discount to confirm deleting;
     * confirmDeleteDiscount does nothing while this is null.
     */
    var discountToDelete by mutableStateOf<Discount?>(null)
    // Coupon dialogs (same convention).
    var couponForm by mutableStateOf<CouponFormData?>(null)
        private set
    /**
     * Same role as discountToDelete, read by confirmDeleteCoupon.
     */
    var couponToDelete by mutableStateOf<CouponCode?>(null)

    // Shared dialog state.
    var dialogBusy by mutableStateOf(false)
    var dialogError by mutableStateOf<String?>(null)
    /**
     * Set after each successful save or delete; nothing in this class clears it.
     */
    var toast by mutableStateOf<String?>(null)

    // ── Discounts ───────────────────────────────────────────────────────────

    suspend fun loadDiscounts() {
        loading = true
        loadError = null
        // Venue id and token are read from the session at call time, not cached.
        val r = withContext(Dispatchers.IO) { api.discounts(session.venue.id, session.token) }
        loading = false
        when (r) {
            is ApiResult.Ok -> discounts = r.value
            is ApiResult.HttpError -> loadError = "No se pudieron cargar los descuentos (${r.code})"
            is ApiResult.NetworkError -> loadError = "Sin conexión"
        }
    }

    fun openNewDiscount() {
        dialogBusy = false
        dialogError = null
        // The blank form has a null id, so saving it creates a discount.
        discountForm = blankDiscountForm()
    }

    fun openEditDiscount(d: Discount) {
        dialogBusy = false
        dialogError = null
        // Keeps the id so saving updates. Numbers are prefilled without a needless decimal: 15.0
        // shows as "15" and 12.5 as "12.5". A COMP discount gets an empty value, and dates are cut
        // to their first 10 characters.
        discountForm = d.toFormData()
    }

    /**
     * Only hides the dialog; busy and error flags keep their values until the next open resets
     * them.
     */
    fun closeDiscountForm() {
        discountForm = null
    }

    /**
     * Not suspend: it marks the dialog busy and returns, and the outcome reaches the UI only
     * through state.
     */
    fun saveDiscount(form: DiscountFormData) {
        dialogError = null
        dialogBusy = true
        scope.launch {
            val r = withContext(Dispatchers.IO) {
                // The form's id alone decides between update and create.
                if (form.id != null) updateDiscount(api, session, form.id, form)
                else createDiscount(api, session, form)
            }
            // An HTTP failure prefers a message from the response body; otherwise the status code
            // is shown, e.g. "(400)". Errors go to dialogError, so the dialog stays open.
            when (r) {
                is ApiResult.Ok -> {
                    discountForm = null
                    toast = if (form.id != null) "Descuento actualizado" else "Descuento creado"
                    // Awaited in the same coroutine, so dialogBusy stays true until the list has
                    // reloaded; a reload failure lands in loadError, not dialogError.
                    loadDiscounts()
                }
                is ApiResult.HttpError -> dialogError = discountServerMessage(r.body) ?: "No se pudo guardar el descuento (${r.code})"
                is ApiResult.NetworkError -> dialogError = "Sin conexión"
            }
            // Reached after every outcome, so the busy flag always clears once the request and any
            // reload finish.
            dialogBusy = false
        }
    }

    fun confirmDeleteDiscount() {
        // With no target selected nothing changes, and dialogBusy is not set.
        val target = discountToDelete ?: return
        dialogError = null
        dialogBusy = true
        scope.launch {
            val r = withContext(Dispatchers.IO) { api.deleteDiscount(session.venue.id, target.id, session.token) }
            when (r) {
                is ApiResult.Ok -> {
                    discountToDelete = null
                    // Also closes the edit dialog, so no form stays open for a discount that no
                    // longer exists.
                    discountForm = null
                    toast = "Descuento eliminado"
                    loadDiscounts()
                }
                is ApiResult.HttpError -> dialogError = discountServerMessage(r.body) ?: "No se pudo eliminar (${r.code})"
                is ApiResult.NetworkError -> dialogError = "Sin conexión"
            }
            dialogBusy = false
        }
    }

    // ── Coupons ─────────────────────────────────────────────────────────────

    suspend fun loadCoupons() {
        loading = true
        loadError = null
        val r = withContext(Dispatchers.IO) { api.coupons(session.venue.id, session.token) }
        loading = false
        when (r) {
            is ApiResult.Ok -> {
                // When no discounts are loaded yet, this also fetches them; if the venue has none,
                // every coupon load repeats that request.
                coupons = r.value
                // Also load the discounts if none are loaded yet.
                if (discounts.isEmpty()) loadDiscounts()
            }
            is ApiResult.HttpError -> loadError = "No se pudieron cargar los cupones (${r.code})"
            is ApiResult.NetworkError -> loadError = "Sin conexión"
        }
    }

    fun openNewCoupon() {
        dialogBusy = false
        dialogError = null
        // A null id here makes saveCoupon create.
        couponForm = blankCouponForm()
    }

    fun openEditCoupon(c: CouponCode) {
        dialogBusy = false
        dialogError = null
        // Prefilled the same way as discounts: whole amounts without decimals, dates cut to 10
        // characters, active defaulting to true.
        couponForm = c.toFormData()
    }

    fun closeCouponForm() {
        couponForm = null
    }

    fun saveCoupon(form: CouponFormData) {
        dialogError = null
        dialogBusy = true
        scope.launch {
            val r = withContext(Dispatchers.IO) {
                // As with discounts, a non-null id sends an update.
                if (form.id != null) updateCoupon(api, session, form.id, form)
                else createCoupon(api, session, form)
            }
            when (r) {
                is ApiResult.Ok -> {
                    couponForm = null
                    toast = if (form.id != null) "Cupón actualizado" else "Cupón creado"
                    // Reloading coupons can in turn reload discounts, and both finish before
                    // dialogBusy clears.
                    loadCoupons()
                }
                is ApiResult.HttpError -> dialogError = discountServerMessage(r.body) ?: "No se pudo guardar el cupón (${r.code})"
                is ApiResult.NetworkError -> dialogError = "Sin conexión"
            }
            // Cleared after success or either error case.
            dialogBusy = false
        }
    }

    fun confirmDeleteCoupon() {
        // Returns early when no coupon was chosen for deletion.
        val target = couponToDelete ?: return
        dialogError = null
        dialogBusy = true
        scope.launch {
            val r = withContext(Dispatchers.IO) { api.deleteCoupon(session.venue.id, target.id, session.token) }
            when (r) {
                is ApiResult.Ok -> {
                    couponToDelete = null
                    // Both the confirmation and any open edit dialog close together.
                    couponForm = null
                    toast = "Cupón eliminado"
                    loadCoupons()
                }
                is ApiResult.HttpError -> dialogError = discountServerMessage(r.body) ?: "No se pudo eliminar (${r.code})"
                is ApiResult.NetworkError -> dialogError = "Sin conexión"
            }
            // Runs after the reload, so the dialog shows busy until the coupon list is fresh.
            dialogBusy = false
        }
    }
}

/** Crea un form vacío (tipo PERCENTAGE, ámbito ORDER, activa por defecto). */
internal fun blankDiscountForm() = DiscountFormData(
    id = null,
    name = "",
    description = "",
    type = "PERCENTAGE",
    valueText = "",
    scope = "ORDER",
    targetItemIds = emptyList(),
    targetCategoryIds = emptyList(),
    minPurchaseText = "",
    maxDiscountText = "",
    validFrom = "",
    validUntil = "",
    maxTotalUsesText = "",
    maxUsesPerCustomerText = "",
    requiresApproval = false,
    active = true,
)

/** Número "crudo" para pre-rellenar un campo de texto. */
private fun rawNumberText(value: Double?): String =
    if (value == null) "" else if (value == value.toInt().toDouble()) value.toInt().toString() else value.toString()

/** Rellena el form a partir de una promo existente. */
private fun Discount.toFormData(): DiscountFormData = DiscountFormData(
    id = id,
    name = name ?: "",
    description = description ?: "",
    type = type ?: "PERCENTAGE",
    valueText = if (type == "COMP") "" else rawNumberText(value.asDouble()),
    scope = scope ?: "ORDER",
    targetItemIds = targetItemIds,
    targetCategoryIds = targetCategoryIds,
    minPurchaseText = rawNumberText(minPurchaseAmount.asDouble()),
    maxDiscountText = rawNumberText(maxDiscountAmount.asDouble()),
    validFrom = validFrom?.take(10) ?: "",
    validUntil = validUntil?.take(10) ?: "",
    maxTotalUsesText = maxTotalUses?.toString() ?: "",
    maxUsesPerCustomerText = maxUsesPerCustomer?.toString() ?: "",
    requiresApproval = requiresApproval ?: false,
    active = active ?: true,
)

/** Crea un form de cupón vacío (activo por defecto). */
internal fun blankCouponForm() = CouponFormData(
    id = null,
    code = "",
    discountId = null,
    maxUsesText = "",
    maxUsesPerCustomerText = "",
    minPurchaseText = "",
    validFrom = "",
    validUntil = "",
    active = true,
)

/** Rellena el form a partir de un cupón existente. */
private fun CouponCode.toFormData(): CouponFormData = CouponFormData(
    id = id,
    code = code ?: "",
    discountId = discountId,
    maxUsesText = maxUses?.toString() ?: "",
    maxUsesPerCustomerText = maxUsesPerCustomer?.toString() ?: "",
    minPurchaseText = rawNumberText(minPurchaseAmount.asDouble()),
    validFrom = validFrom?.take(10) ?: "",
    validUntil = validUntil?.take(10) ?: "",
    active = active ?: true,
)
