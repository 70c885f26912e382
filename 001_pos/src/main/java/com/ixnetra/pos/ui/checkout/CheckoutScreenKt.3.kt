package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.model.CartItemType
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.model.hasModifiers
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles a product tap: weight-priced items open the weight dialog, products with
 * modifiers open the detail dialog, everything else goes straight into the cart.
 */
private fun handleProductTap(
    cart: CartController,
    weightProduct: MutableState<Product?>,
    detailProduct: MutableState<Product?>,
    stockNotice: MutableState<String?>,
    stockNoticeSeq: MutableState<Int>,
    product: Product,
) {
    when {
        // The weight check runs first, so a weight-priced product with modifiers opens the weight
        // dialog. Neither dialog branch adds to the cart here.
        product.soldByWeight -> weightProduct.value = product
        product.hasModifiers -> detailProduct.value = product
        else -> {
            // Warn (non-blocking) when tracked stock can't cover what's already
            // in the cart plus this one more; the product is added either way.
            val available = product.availableQuantity
            // Nullable flag: only an explicit true enables the check, and a null quantity skips
            // it.
            if (product.trackInventory == true && available != null) {
                val inCart = cart.items
                    .filter { (it.type as? CartItemType.ProductItem)?.productId == product.id }
                    .sumOf { it.quantity }
                // Counts every cart line for this product id plus the one being added. With 2
                // available and 2 in the cart, 3 > 2 warns. With 0 or fewer available, the message
                // reads "Sin stock".
                if (inCart + 1 > available) {
                    stockNotice.value =
                        if (available <= 0) "Sin stock: ${product.name}"
                        else "Stock insuficiente: ${product.name} (disp. $available)"
                    // Setting the notice to an equal string is not a state change in Compose, so
                    // this counter gives every warning a new value and the same message can show
                    // again.
                    stockNoticeSeq.value = stockNoticeSeq.value + 1
                }
            }
            cart.addProduct(product)
        }
    }
}

/**
 * Barcode-scan path: treat Enter as a tap on the exact SKU / GTIN / barcode match.
 * Returns whether a product matched.
 */
private fun onScanSubmit(
    catalog: CatalogState,
    query: MutableState<String>,
    cart: CartController,
    weightProduct: MutableState<Product?>,
    detailProduct: MutableState<Product?>,
    stockNotice: MutableState<String?>,
    stockNoticeSeq: MutableState<Int>,
): Boolean {
    // Whitespace-only input counts as empty and returns false without touching the query.
    val code = query.value.trim()
    if (code.isEmpty()) return false
    // Codes compare case-insensitively, and the first catalog match wins when several products
    // share a code.
    val match = catalog.products.firstOrNull { p ->
        p.sku.equals(code, ignoreCase = true) ||
            p.gtin.equals(code, ignoreCase = true) ||
            p.barcode.equals(code, ignoreCase = true)
    } ?: return false
    handleProductTap(
        cart = cart,
        weightProduct = weightProduct,
        detailProduct = detailProduct,
        stockNotice = stockNotice,
        stockNoticeSeq = stockNoticeSeq,
        product = match,
    )
    // The query is cleared only on a match, so an unmatched code stays in the field.
    query.value = ""
    return true
}

private fun onQueryChange(query: MutableState<String>, value: String) {
    query.value = value
}

private fun onCategorySelected(selectedCategory: MutableState<String>, value: String) {
    selectedCategory.value = value
}

/** Launches the catalog work for a picked product; failures surface as the action error. */
private fun onProductSelected(
    scope: CoroutineScope,
    catalog: CatalogState,
    session: PaymentSession,
    venue: Venue,
    actionError: MutableState<String?>,
    product: Product,
) {
    // This returns before the fetch finishes, and a failure sets actionError later from the
    // coroutine.
    scope.launch {
        catalog.fetchProductWithVariants(product, session.bearerToken, venue, session.prefs)
            .onFailure { err -> actionError.value = err.message ?: "Error al cargar producto" }
    }
}

/**
 * Sums quantities across all lines with this product id, the same count handleProductTap uses.
 */
private fun productQuantityInCart(cart: CartController, product: Product): Int =
    cart.items
        .filter { (it.type as? CartItemType.ProductItem)?.productId == product.id }
        .sumOf { it.quantity }

private fun onOrderTypeChange(orderType: MutableState<String>, value: String) {
    orderType.value = value
}

@Composable
private fun FlowRowScope.checkoutActionButtons(
    cart: CartController,
    session: PaymentSession,
    selectedCustomer: MutableState<Customer?>,
    scope: CoroutineScope,
    orderType: MutableState<String>,
    customerPanel: MutableState<Boolean>,
    actionBusy: MutableState<Boolean>,
    openAccounts: MutableState<Boolean>,
    counterDiscount: MutableState<Boolean>,
    managerAuthFor: MutableState<(() -> Unit)?>,
    actionError: MutableState<String?>,
    redeemNotice: MutableState<String?>,
    redeemCtx: MutableState<RedeemContext?>,
) {
    // Once a customer is selected, this button is hidden.
    if (selectedCustomer.value == null) {
        OutlinedButton(
            onClick = { customerPanel.value = true },
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
        ) { Text("Cliente") }
    }
    // The open-accounts button is shown even when the cart is empty.
    OutlinedButton(
        onClick = { openAccounts.value = true },
        enabled = !actionBusy.value,
        shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
    ) { Text("Cuentas") }
    if (!cart.state.isEmpty) {
        // Without the discount permission, the same action goes to managerAuthFor instead of
        // opening the discount directly.
        OutlinedButton(
            onClick = {
                if (Permissions.canDiscount(session.role)) counterDiscount.value = true
                else managerAuthFor.value = { counterDiscount.value = true }
            },
            enabled = !actionBusy.value,
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
        ) { Text("Descuento") }
    }
    // Parking to an account needs a non-empty cart and a selected customer.
    if (!cart.state.isEmpty && selectedCustomer.value != null) {
        OutlinedButton(
            onClick = {
                parkToAccount(cart, scope, selectedCustomer, actionBusy, actionError, session, orderType)
            },
            enabled = !actionBusy.value,
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
        ) { Text("Cargar a cuenta") }
    }
    // Redeeming needs a customer with points and the loyalty-redeem permission.
    if (!cart.state.isEmpty && (selectedCustomer.value?.loyaltyPoints ?: 0) > 0 && Permissions.canRedeemLoyalty(session.role)) {
        OutlinedButton(
            onClick = {
                startCounterRedeem(
                    cart, scope, selectedCustomer, actionBusy, actionError, redeemNotice, session, orderType,
                    redeemCtx,
                )
            },
            enabled = !actionBusy.value,
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
        ) { Text("Canje") }
    }
}
