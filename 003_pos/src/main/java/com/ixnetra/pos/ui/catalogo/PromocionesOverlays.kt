/*
 * Draws the promotions screen's overlays from one shared PromocionesState: the discount and coupon
 * form modals, a delete confirmation for each, and a success toast. Each overlay shows only while
 * its state field is non-null, so opening or closing one means setting or clearing that field. A
 * form's delete action sets discountToDelete or couponToDelete, which opens the confirmation on
 * top of the still-open form. All of these dialogs share one busy flag and one error field.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraSuccessToast
import com.ixnetra.pos.designsystem.components.PrimaryButton

/** Hosts the Discount/Coupon form modals, their delete-confirmation dialogs and the
 *  screen-level success toast. */
@Composable
internal fun PromocionesOverlays(state: PromocionesState, products: List<Product>, categories: List<MenuCategory>) {
    state.discountForm?.let { form ->
        DiscountFormModal(
            form = form,
            products = products,
            categories = categories,
            busy = state.dialogBusy,
            error = state.dialogError,
            onSave = remember(state) { { data: DiscountFormData -> state.saveDiscount(data) } },
            onDelete =
                if (form.id != null) {
                    // Keyed on form as well as state, so the lambda picks up the new form.id when
                    // a different discount is opened for editing.
                    remember(state, form) {
                        {
                            // Clears busy and error left over from the form so the confirmation
                            // starts fresh; if no loaded discount has this id, the target stays
                            // null and no confirmation appears.
                            state.dialogBusy = false
                            state.dialogError = null
                            state.discountToDelete = state.discounts.firstOrNull { it.id == form.id }
                        }
                    }
                } else {
                    // A form with no id has no delete action.
                    null
                },
            onDismiss = remember(state) { { if (state.discountToDelete != null) state.discountToDelete = null else state.closeDiscountForm() } },
        )
    }
    // While dialogBusy is true, both dismiss and the delete button are disabled, so the delete
    // cannot be confirmed twice while it runs.
    state.discountToDelete?.let { target ->
        IxnetraDialog(
            title = "Eliminar descuento",
            onDismiss = remember(state) { { state.discountToDelete = null } },
            subtitle = "\"${target.name ?: "Este descuento"}\" se eliminará permanentemente — no se puede deshacer.",
            dismissEnabled = !state.dialogBusy,
            actions = {
                PrimaryButton("Eliminar", remember(state) { { state.confirmDeleteDiscount() } }, enabled = !state.dialogBusy, loading = state.dialogBusy, destructive = true)
            },
        ) {
            // Shows an error from confirmDeleteDiscount inside the confirmation instead of in the
            // form under it.
            state.dialogError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
    }
    // Follows the same flow as discounts, with the form passed as the modal's initial values and
    // the loaded discounts offered as choices.
    state.couponForm?.let { form ->
        CouponFormModal(
            initial = form,
            discounts = state.discounts,
            busy = state.dialogBusy,
            error = state.dialogError,
            onSave = remember(state) { { data: CouponFormData -> state.saveCoupon(data) } },
            onDelete =
                if (form.id != null) {
                    remember(state, form) {
                        {
                            state.dialogBusy = false
                            state.dialogError = null
                            state.couponToDelete = state.coupons.firstOrNull { it.id == form.id }
                        }
                    }
                } else {
                    null
                },
            onDismiss = remember(state) { { if (state.couponToDelete != null) state.couponToDelete = null else state.closeCouponForm() } },
        )
    }
    state.couponToDelete?.let { target ->
        IxnetraDialog(
            title = "Eliminar cupón",
            onDismiss = remember(state) { { state.couponToDelete = null } },
            subtitle = "\"${target.code ?: "Este cupón"}\" se eliminará permanentemente — no se puede deshacer.",
            dismissEnabled = !state.dialogBusy,
            actions = {
                PrimaryButton("Eliminar", remember(state) { { state.confirmDeleteCoupon() } }, enabled = !state.dialogBusy, loading = state.dialogBusy, destructive = true)
            },
        ) {
            state.dialogError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
    }
    // The toast stays visible until its dismiss callback clears the toast field.
    state.toast?.let { IxnetraSuccessToast(message = it, onDismiss = remember(state) { { state.toast = null } }) }
}
