/*
 * Builds the counter-sale checkout: a catalog browser and a cart panel side by side, with every
 * dialog and overlay layered above them in one Box. CheckoutScreen owns all screen state as
 * remembered MutableState holders. It passes the holders themselves down to CheckoutContent,
 * CheckoutActions and plain top-level handlers, so a handler writes a holder and the next
 * recomposition shows or hides the matching overlay. The server flows (discount, coupon, parking
 * to an account, point redemption) share one order of steps: check the cart and the busy flag, set
 * busy, create an order from the cart with createOrderFromCart, act on that order on the IO
 * dispatcher, then clear the cart and hand the order on through chargeExisting or redeemCtx. A
 * manager-gated action waits in managerAuthFor until a PIN yields a token, and the next discount
 * or coupon call uses that token once.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.model.ApplyDiscountBody
import com.ixnetra.pos.core.model.CartItemType
import com.ixnetra.pos.core.model.CreateOrderBody
import com.ixnetra.pos.core.model.CreateOrderItemBody
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.PayLaterOrder
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.model.amountLeftPesos
import com.ixnetra.pos.core.model.categoryName
import com.ixnetra.pos.core.model.displayName
import com.ixnetra.pos.core.model.hasModifiers
import com.ixnetra.pos.core.model.newIdempotencyId
import com.ixnetra.pos.core.model.pesosToCents
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.core.printing.ReceiptLine
import com.ixnetra.pos.designsystem.components.IxnetraButton
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraLoadingState
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.components.SearchPillField
import com.ixnetra.pos.designsystem.components.horizontalScrollWithWheel
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoCanvas
import com.ixnetra.pos.designsystem.theme.nitidoElevated
import com.ixnetra.pos.ui.auth.ManagerPinDialog
import com.ixnetra.pos.ui.cocina.isFoodVenue
import com.ixnetra.pos.ui.customer.CustomerLookupPanel
import com.ixnetra.pos.ui.customer.RedeemPointsDialog
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import androidx.compose.foundation.lazy.items
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.model.SelectedModifier
import com.ixnetra.pos.core.model.RedeemResult

/**
 * Single encoder for this file. createOrderFromCart uses it to turn the CreateOrderBody into the
 * raw JSON string sent to createOrderRaw, so the settings in configureCheckoutJson decide which
 * fields reach the server.
 */
private val checkoutJson = Json {
  configureCheckoutJson()
}

/**
 * Counter-sale checkout: the product browser on the left (catalog search + category chips +
 * product grid), the cuenta panel on the right, and the overlays both of them open.
 */
@Composable
fun CheckoutScreen(
  catalog: CatalogState,
  cart: CartController,
  venue: Venue,
  session: PaymentSession,
) {
  // Search text, shared by the product filter below and the scan path. onScanSubmit empties it
  // after a match, so the next scan starts from a blank field.
  val query = remember { mutableStateOf("") }
  val selectedCategory = remember { mutableStateOf("Todos") }
  // A non-null product here opens ProductDetailPanel, and weightProduct opens WeightCapturePanel
  // the same way. Each panel's dismiss resets its holder to null.
  val detailProduct = remember { mutableStateOf<Product?>(null) }
  val weightProduct = remember { mutableStateOf<Product?>(null) }
  // Set when the cashier taps the charge button — opens the payment-flow overlay.
  val showPaymentFlow = remember { mutableStateOf(false) }
  // Order type and attached customer; both reset when the venue changes.
  val orderType = remember(venue.id) { mutableStateOf("TAKEOUT") }
  // Keyed on venue.id, so switching venue recreates these two holders with TAKEOUT and no
  // customer. The other remember calls keep their values across the switch.
  val selectedCustomer = remember(venue.id) { mutableStateOf<Customer?>(null) }
  // Custom-amount ("Monto personalizado") dialog visibility.
  val customAmount = remember { mutableStateOf(false) }
  // Customer lookup panel visibility.
  val customerPanel = remember { mutableStateOf(false) }
  // Active orders panel visibility.
  val openAccounts = remember { mutableStateOf(false) }
  // Manager-only counter discount dialog visibility.
  val counterDiscount = remember { mutableStateOf(false) }
  // Existing order being charged through the payment flow.
  val chargeExisting = remember { mutableStateOf<ChargeTarget.ExistingOrder?>(null) }
  // Redeem-points dialog context and the notice it leaves behind.
  val redeemCtx = remember { mutableStateOf<CounterRedeemCtx?>(null) }
  // Success text written by onRedeemResult. startCounterRedeem clears it when a new redemption
  // starts.
  val redeemNotice = remember { mutableStateOf<String?>(null) }
  // Stock notice and its sequence counter.
  val stockNotice = remember { mutableStateOf<String?>(null) }
  // Bumped on every stock notice, even when the text is the same as before. This restarts the
  // clearing effect in CheckoutContent, so a repeated warning stays up for the full three seconds.
  val stockNoticeSeq = remember { mutableStateOf(0) }
  // Scope tied to this composable. The discount, coupon, park, redeem, availability and
  // open-account coroutines are all launched here, and they are cancelled when the screen leaves
  // composition.
  val scope = rememberCoroutineScope()

  // Manager PIN token for counter operations.
  val authToken = remember { mutableStateOf<String?>(null) }
  // In-flight flag and last error of panel actions.
  val actionBusy = remember { mutableStateOf(false) }
  // actionBusy blocks re-entry. Each order-creating flow returns early while it is true and resets
  // it on every exit path, and the action buttons are disabled while it is set.
  val actionError = remember { mutableStateOf<String?>(null) }

  // Which manager-gated action is awaiting a PIN. null = no PIN dialog open.
  val managerAuthFor = remember { mutableStateOf<(() -> Unit)?>(null) }

  // Load the catalog for the venue unless it has already been loaded.
  LaunchedEffect(venue.id) { if (!catalog.loadedOnce) catalog.load() }
  // Autofocus search so a hardware scanner types straight into it.
  val searchFocus = remember { FocusRequester() }
  // The Unit key makes this run once each time the screen enters composition, not on every
  // recomposition.
  LaunchedEffect(Unit) { searchFocus.requestFocus() }

  // Categories derived from the catalog (first is "Todos").
  val categories = remember(catalog.products) {
    listOf("Todos") + catalog.products.map { it.categoryName }.distinct()
  }
  val visibleProducts = catalog.products
    .filter { selectedCategory.value == "Todos" || it.categoryName == selectedCategory.value }
    .filter { query.value.isBlank() || it.name.contains(query.value, ignoreCase = true) }

  // The catalog browser, the cuenta panel and every overlay share one `Box`, so the overlays
  // float above both.
  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    // The Row splits the screen into the flexible browser column, a 1 dp divider and the fixed 400
    // dp cart surface.
    Row(Modifier.fillMaxSize()) {
      // ── Left: catalog browser (search + category chips + product grid) ──
      Column(
        Modifier
          .weight(1f)
          .fillMaxHeight()
          .background(nitidoCanvas(MaterialTheme.colorScheme)),
      ) {
        // Browser header: full-width search input with the custom-amount action beside it.
        Row(
          Modifier.fillMaxWidth().padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.lg),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        ) {
          // The search field doubles as the scanner input. Typed text goes through onQueryChange
          // into query, and query drives visibleProducts.
          SearchPillField(
            value = query.value,
            onValueChange = { onQueryChange(query, it) },
            placeholder = "Buscar o escanear código…",
            focusRequester = searchFocus,
            modifier =
              Modifier
                .weight(1f)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(IxnetraTheme.cornerRadius.md))
                .onPreviewKeyEvent { key ->
                  if (key.type == KeyEventType.KeyDown && (key.key == Key.Enter || key.key == Key.NumPadEnter)) {
                    // Runs only on KeyDown of Enter or numpad Enter. The Boolean from onScanSubmit
                    // is returned to onPreviewKeyEvent, so a matched code consumes the key and an
                    // unmatched one lets the field handle Enter as usual. Key-up events and all
                    // other keys are never consumed here.
                    onScanSubmit(catalog, query, cart, weightProduct, detailProduct, stockNotice, stockNoticeSeq)
                  } else false
                },
          )
          // Only sets customAmount. The dialog itself is drawn in the overlay section of the outer
          // Box.
          OutlinedButton(
            onClick = { customAmount.value = true },
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
          ) {
            // Custom-amount affordance beside the search bar.
            Text("Monto personalizado")
          }
        }

        // When the catalog fell back to the cache, say so plainly. Hidden when the live
        // catalog loaded.
        if (catalog.fromCache) {
          OfflineDataBanner(
            "Sin conexión: catálogo y precios desde la última copia guardada. Las ventas en efectivo se encolan y se sincronizan al volver la red.",
          )
        }

        // Whether the session's role may manage inventory.
        val isAdmin = Permissions.canManageInventory(session.role)

        // A loading or failed catalog renders only its state.
        if (catalog.loading) {
          // The three branches exclude each other: loading wins over an error, and the chips and
          // grid appear only when neither is set.
          IxnetraLoadingState("Cargando catálogo…")
        } else if (catalog.error != null) {
          Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
              Text("⚠ ${catalog.error}", color = MaterialTheme.colorScheme.error)
              Spacer(Modifier.height(IxnetraTheme.spacing.md))
              // Retry calls reloadCatalog on the screen scope rather than in a LaunchedEffect, so
              // it runs once per tap.
              Button(
                onClick = { scope.launch { reloadCatalog(catalog) } },
                shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
              ) { Text("Reintentar") }
            }
          }
        } else {
          // A chip tap writes selectedCategory, and visibleProducts picks up the change on the
          // next recomposition.
          CategoryChips(categories, selectedCategory.value) { onCategorySelected(selectedCategory, it) }
          // Taps go through handleProductTap, which sends a product to the weight panel, the
          // detail panel or straight into the cart. isAdmin comes from canManageInventory.
          // onUnlock launches the availability toggle in onProductGridTap, which is given
          // actionError.
          ProductGrid(
            products = visibleProducts,
            onProductTap = { handleProductTap(cart, weightProduct, detailProduct, stockNotice, stockNoticeSeq, it) },
            isAdmin = isAdmin,
            onUnlock = { onProductGridTap(scope, catalog, session, venue, actionError, it) },
          )
        }
      }

      Box(
        Modifier
          .width(1.dp)
          .fillMaxHeight()
          .background(MaterialTheme.colorScheme.outlineVariant),
      )

      // ── Right: the cuenta panel ──
      Surface(
        modifier = Modifier.width(400.dp).fillMaxHeight(),
        color = nitidoElevated(MaterialTheme.colorScheme),
      ) {
        // Every state goes in as its MutableState holder, so the panel reads and changes the same
        // values as the overlays below.
        CheckoutContent(
          venue = venue,
          orderType = orderType,
          selectedCustomer = selectedCustomer,
          customerPanel = customerPanel,
          cart = cart,
          session = session,
          scope = scope,
          actionBusy = actionBusy,
          openAccounts = openAccounts,
          counterDiscount = counterDiscount,
          managerAuthFor = managerAuthFor,
          actionError = actionError,
          redeemNotice = redeemNotice,
          redeemCtx = redeemCtx,
          stockNotice = stockNotice,
          stockNoticeSeq = stockNoticeSeq,
          showPaymentFlow = showPaymentFlow,
        )
      }
    }

    // ── Product detail panel ──
    detailProduct.value?.let { p ->
      ProductDetailPanel(
        product = p,
        onAddToCart = { quantity, modifierGroups, note -> onDetailConfirm(cart, p, quantity, modifierGroups, note) },
        onDismiss = { detailProduct.value = null },
      )
    }

    // ── Weight capture panel for sell-by-weight products ──
    weightProduct.value?.let { wp ->
      val scaleSendsGrams = session.settings().scaleSendsGrams
      // gramsMode is read from the session settings each time this panel composes. The captured
      // value becomes the weightKg of the new cart line.
      WeightCapturePanel(
        product = wp,
        gramsMode = scaleSendsGrams,
        onAdd = { kg -> onWeightCaptured(wp, cart, stockNotice, stockNoticeSeq, kg) },
        onDismiss = { weightProduct.value = null },
      )
    }

    // ── Custom amount dialog ("Monto personalizado") ──
    if (customAmount.value) {
      // onAdd receives the trimmed concept and the amount already converted to cents.
      // onCustomAmountConfirm adds the line and closes the dialog.
      CustomAmountDialog(
        onAdd = { label, unitPrice -> onCustomAmountConfirm(cart, customAmount, label, unitPrice) },
        onDismiss = { customAmount.value = false },
      )
    }

    // ── Customer lookup panel ──
    if (customerPanel.value) {
      // Picking a customer stores it and closes the panel, and removing one clears it. Neither
      // touches the cart.
      CustomerLookupPanel(
        session = session,
        current = selectedCustomer.value,
        onSelected = { onCustomerPicked(selectedCustomer, customerPanel, it) },
        onRemove = { selectedCustomer.value = null; customerPanel.value = false },
        onClose = { customerPanel.value = false },
      )
    }

    // ── Open/active orders panel (mesas, tandas, órdenes abiertas) ──
    if (openAccounts.value) {
      // A tapped account id goes to onOpenAccountSelected, which closes this panel, marks the
      // screen busy and loads the order on the screen scope.
      OpenAccountsPanel(
        session = session,
        onCharge = { onOpenAccountSelected(scope, openAccounts, actionBusy, actionError, session, chargeExisting, it) },
        onClose = { openAccounts.value = false },
      )
    }

    // ── Counter discount per item (manager) ──
    if (counterDiscount.value) {
      // Both callbacks take the full set of holders, because each flow closes this dialog, uses up
      // authToken and routes the resulting order to chargeExisting. Dismissing the dialog also
      // drops any manager token, so a PIN entered for it is not reused later.
      CounterDiscountDialog(
        onApply = { type, value, reason ->
          applyCounterDiscount(cart, session, scope, actionBusy, actionError, counterDiscount, authToken, orderType, selectedCustomer, chargeExisting, type, value, reason)
        },
        onApplyCoupon = { code ->
          applyCounterCoupon(cart, session, scope, actionBusy, actionError, counterDiscount, authToken, orderType, selectedCustomer, chargeExisting, code) },
        onDismiss = { counterDiscount.value = false; authToken.value = null },
      )
    }

    // ── Counter redeem-points code step ──
    redeemCtx.value?.let { ctx ->
      RedeemPointsDialog(
        session = session,
        customer = ctx.customer,
        orderId = ctx.orderId,
        orderRemainingPesos = ctx.remainingPesos,
        onRedeemed = { result -> onRedeemResult(scope, redeemCtx, ctx, session, selectedCustomer, redeemNotice, actionError, chargeExisting, result) },
        onDismiss = { onRedeemDismissed(scope, redeemCtx, ctx, session, actionError, chargeExisting) },
      )
    }

    // ── Payment flow overlay — charge an EXISTING order ──
    chargeExisting.value?.let { target ->
      PaymentFlowOverlay(
        target = target,
        session = session,
        selectedCustomer = selectedCustomer.value,
        onDismiss = { chargeExisting.value = null },
        onPaid = { onChargeExistingCompleted(chargeExisting, selectedCustomer) },
      )
    }

    // ── Payment flow overlay — charge the cart as a new sale ──
    if (showPaymentFlow.value && !cart.state.isEmpty()) {
      // Shown only while a charge was requested and the cart still has lines. The target wraps the
      // live cart, and the order type and customer id go along with it. A completed payment clears
      // the cart, the customer and the flag, which closes the overlay.
      PaymentFlowOverlay(
        target = ChargeTarget.NewSale(cart),
        session = session,
        orderType = orderType.value,
        customerId = selectedCustomer.value?.id,
        selectedCustomer = selectedCustomer.value,
        onDismiss = { showPaymentFlow.value = false },
        onPaid = {
          cart.clear()
          selectedCustomer.value = null
          showPaymentFlow.value = false
        },
      )
    }

    // ── Manager-PIN dialog ──
    managerAuthFor.value?.let { run ->
      ManagerPinDialog(
        session = session,
        action = "esta acción",
        onAuthorized = { pin -> onManagerPinEntered(run, managerAuthFor, authToken, pin) },
        onDismiss = { managerAuthFor.value = null },
      )
    }
  }
}

/**
 * Offline data banner: draws a full-width warning strip with the given text.
 */
@Composable
fun OfflineDataBanner(text: String) {
    // Fills the whole width, so it spans the browser column between the header and the grid.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(IxnetraTheme.colors.warningTint)
            .padding(
                horizontal = IxnetraTheme.spacing.xl,
                vertical = IxnetraTheme.spacing.sm,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = "\u26A0 $text",
            style = MaterialTheme.typography.bodySmall,
            color = IxnetraTheme.colors.onWarningTint,
        )
    }
}

/**
 * Assigned-customer bar: shows the customer + loyalty points, with Change/Remove actions.
 */
@Composable
private fun CustomerBar(
    customer: Customer,
    onAssign: () -> Unit,
    onRemove: () -> Unit,
) {
    val spacing = IxnetraTheme.spacing
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = spacing.xl, vertical = spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Cliente: ${customer.displayName}", style = MaterialTheme.typography.bodyMedium)
            // Joins only the parts that exist: a blank contact line or zero points are dropped.
            // Example: contact "X" with 120 points gives "X · 120 pts". No contact and 0 points
            // give an empty string, and then the second line is not drawn.
            val sub = listOfNotNull(
                customer.contactLine.takeIf { it.isNotBlank() },
                customer.loyaltyPoints.takeIf { it > 0 }?.let { "$it pts" },
            ).joinToString(" · ")
            if (sub.isNotBlank()) {
                Text(
                    sub,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Change reopens the customer lookup through onAssign, and remove clears the customer
        // without touching the cart.
        TextButton(onClick = onAssign) { Text("Cambiar") }
        TextButton(onClick = onRemove) { Text("Quitar") }
    }
}

/**
 * Dialog for a free-price line. Its name and amount are plain remembered strings that live only
 * while the dialog is shown, and cents is derived again from the amount text on each
 * recomposition.
 */
@Composable fun CustomAmountDialog(
    onAdd: (String, Int) -> Unit,
    onDismiss: () -> Unit,
) {
    val nameState = remember { mutableStateOf("") }
    val amountState = remember { mutableStateOf("") }
    // Accept both "12,50" and "12.50" as decimal input
    val cents = pesosToCents(amountState.value.replace(',', '.').toDoubleOrNull() ?: 0.0)
    // Agregar is enabled only for a positive cent amount. The concept may be empty; it is only
    // trimmed.
    val valid = cents > 0
    IxnetraDialog(
        title = "Otro importe",
        onDismiss = onDismiss,
        subtitle = "Una línea con precio libre (corte, cargo a la medida, servicio ad-hoc).",
        actions = {
            IxnetraButton(
                text = "Agregar",
                onClick = { onAdd(nameState.value.trim(), cents) },
                enabled = valid,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        content = {
            OutlinedTextField(
                value = nameState.value,
                onValueChange = { nameState.value = it },
                singleLine = true,
                label = { Text("Concepto") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = amountState.value,
                onValueChange = { amountState.value = it },
                singleLine = true,
                label = { Text("Importe (\$)") },
                modifier = Modifier.fillMaxWidth(),
            )
        },
    )
}

/**
 * Read-only list of pay-later orders with an inline loading, error or empty state. Tapping a row
 * passes its order id to onCharge.
 */
@Composable fun OpenAccountsPanel(
    session: PaymentSession,
    onCharge: (String) -> Unit,
    onClose: () -> Unit,
) {
    val listState = remember { mutableStateOf<List<PayLaterOrder>?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // Load the open pay-later orders once when the panel is shown
    LaunchedEffect(Unit) {
        // Runs once while the panel stays composed. The fetch runs on the IO dispatcher and its
        // result is written into one of the two holders. A 403 gets its own permission message,
        // other HTTP codes show the code, and a network failure shows Sin conexión.
        val res = withContext(Dispatchers.IO) { FetchPayLaterOrders(session)() }
        when (res) {
            is ApiResult.Ok -> listState.value = res.value
            is ApiResult.HttpError -> errorState.value =
                if (res.code == 403) "Sin permiso para ver cuentas"
                else "No se pudieron cargar (${res.code})"
            is ApiResult.NetworkError -> errorState.value = "Sin conexión"
        }
    }
    IxnetraDialog(
        title = "Cuentas por cobrar",
        onDismiss = onClose,
        subtitle = "Ventas a cuenta del cliente (fiado / tabs). Toca para cobrar.",
        // Only one of error or list is ever set. Both null means still loading.
        content = { OpenAccountsPanelBody(onCharge, errorState, listState) },
    )
}

/**
 * Form for a percent, amount or coupon discount. Validity is worked out again from the current
 * text on each recomposition and controls the single confirm button.
 */
@Composable fun CounterDiscountDialog(
    onApply: (String, Double, String?) -> Unit,
    onApplyCoupon: (code: String) -> Unit,
    onDismiss: () -> Unit,
) {
    val modeState = remember { mutableStateOf(DiscMode.PERCENT) }
    val valueTextState = remember { mutableStateOf("") }
    val reasonState = remember { mutableStateOf("") }
    val couponState = remember { mutableStateOf("") }
    // Same comma swap as the custom amount. onValueChanged has already limited the text to digits
    // and separators.
    val value = valueTextState.value.replace(',', '.').toDoubleOrNull()
    val valid = when (modeState.value) {
        // Example: "15" is valid as a percent. "150" fails the 100 cap in PERCENT but is accepted
        // in AMOUNT. "0" or an empty field is invalid in both modes.
        DiscMode.PERCENT -> value != null && value > 0 && value <= 100.0
        DiscMode.AMOUNT -> value != null && value > 0
        // Coupon mode ignores the numeric field and only needs a non-blank code.
        DiscMode.COUPON -> couponState.value.isNotBlank()
    }
    // The confirm button sends PERCENT as "PERCENTAGE" and AMOUNT as "FIXED_AMOUNT" through
    // onApply. Coupons go only through onApplyCoupon, trimmed and without a reason.
    IxnetraDialog(
        title = "Descuento / Cupón",
        onDismiss = onDismiss,
        subtitle = "Se aplica a la venta y luego se cobra el total con descuento.",
        content = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
            ) {
                // Each mode keeps its own field text, so switching back to a mode shows what was
                // typed there before.
                SegmentedChip(selected = modeState.value == DiscMode.PERCENT, onClick = { modeState.value = DiscMode.PERCENT }, label = "% Porcentaje", modifier = Modifier.weight(1f))
                SegmentedChip(selected = modeState.value == DiscMode.AMOUNT, onClick = { modeState.value = DiscMode.AMOUNT }, label = "$ Monto", modifier = Modifier.weight(1f))
                SegmentedChip(selected = modeState.value == DiscMode.COUPON, onClick = { modeState.value = DiscMode.COUPON }, label = "🎟 Cupón", modifier = Modifier.weight(1f))
            }
            if (modeState.value == DiscMode.COUPON) {
                // onCouponChanged turns the code to upper case and trims it on every keystroke.
                OutlinedTextField(
                    value = couponState.value,
                    onValueChange = { onCouponChanged(couponState, it) },
                    singleLine = true,
                    label = { Text("Código del cupón") },
                    placeholder = { Text("Ej: PROMO10") },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                OutlinedTextField(
                    value = valueTextState.value,
                    onValueChange = { onValueChanged(valueTextState, it) },
                    singleLine = true,
                    label = { Text(if (modeState.value == DiscMode.PERCENT) "Porcentaje (1-100)" else "Monto de descuento (\$)") },
                    placeholder = { Text(if (modeState.value == DiscMode.PERCENT) "Ej: 15" else "Ej: 50.00") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The reason is optional. CounterDiscountButton sends a reason that is blank after
                // trimming as null.
                OutlinedTextField(
                    value = reasonState.value,
                    onValueChange = { onReasonChanged(reasonState, it) },
                    singleLine = true,
                    label = { Text("Razón (opcional)") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        actions = {
            CounterDiscountButton(valid, value, modeState, reasonState, couponState, onApply, onApplyCoupon)
        },
    )
}

// This file holds part of the checkout screen's top-level helpers: the flows that park an order
// into a waiting account and that apply a counter discount, each launched on the given scope,
// plus the routing of the resulting existing order to charge or to account.
// Members used here but declared elsewhere in the file:
//   private fun selectedCustomerOf(selectedCustomer: MutableState<Customer?>): Customer?
//   internal fun setSelectedCustomer(selectedCustomer: MutableState<Customer?>, customer: Customer?)
//   private fun setCounterDiscount(counterDiscount: MutableState<Boolean>, value: Boolean)
//   internal fun setChargeExisting(chargeExisting: MutableState<ChargeTarget.ExistingOrder?>, order: ChargeTarget.ExistingOrder)
//   private fun authTokenOf(authToken: MutableState<String?>): String?
//   private fun setAuthToken(authToken: MutableState<String?>, value: String?)
//   private fun isActionBusy(actionBusy: MutableState<Boolean>): Boolean
//   internal fun setActionBusy(actionBusy: MutableState<Boolean>, value: Boolean)
//   internal fun setActionError(actionError: MutableState<String?>, message: String?)
//   private suspend fun createOrderFromCart(cart: CartController, session: PaymentSession, orderType: MutableState<String>, actionError: MutableState<String?>): String?
//   internal suspend fun toExistingTarget(session: PaymentSession, actionError: MutableState<String?>, orderId: String): ChargeTarget.ExistingOrder?

// region Waiting accounts (cross-flow bridges)

/** Lleva la cuenta existente al flujo de cobro; sin pedido queda solo abierta. */
internal fun chargeOrSendToAccount(
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
    actionError: MutableState<String?>,
    target: ChargeTarget.ExistingOrder?
) {
    // toExistingTarget returns null when loading the order fails. This branch then replaces its
    // error text with the waiting-account message, because the order was already created by the
    // calling flow.
    if (target != null) {
        setChargeExisting(chargeExisting, target)
    } else {
        setActionError(actionError, "La cuenta quedó abierta. Cóbrala desde Cuentas en espera.")
    }
}

/** Guarda el carrito como cuenta en espera y le vincula el cliente seleccionado. */
internal fun parkToAccount(
    cart: CartController,
    scope: CoroutineScope,
    selectedCustomer: MutableState<Customer?>,
    actionBusy: MutableState<Boolean>,
    actionError: MutableState<String?>,
    session: PaymentSession,
    orderType: MutableState<String>
) {
    // Sin cliente seleccionado no se guarda la cuenta.
    val customer = selectedCustomerOf(selectedCustomer) ?: return
    // The customer check above returns silently. This check also stops on an empty cart or while
    // another flow is running.
    if (cart.state.isEmpty() || isActionBusy(actionBusy)) return
    // Busy is set and the old error cleared before launching, so a second tap during the requests
    // is stopped by the check above.
    setActionBusy(actionBusy, true)
    setActionError(actionError, null)
    scope.launch {
        // createOrderFromCart has already written actionError on failure, so only the busy flag
        // needs releasing here.
        val orderId = createOrderFromCart(cart, session, orderType, actionError)
        if (orderId == null) {
            setActionBusy(actionBusy, false)
            return@launch
        }
        // The customer is linked in a second request, which runs on the IO dispatcher.
        val attach = withContext(Dispatchers.IO) { parkToAccountAttach(session, orderId, customer) }
        // The cart is cleared whatever the attach result, because the order is already saved. Only
        // the customer selection depends on success: the customer stays selected when linking
        // failed.
        cart.clear()
        if (attach is ApiResult.Ok) {
            setSelectedCustomer(selectedCustomer, null)
        } else {
            setActionError(
                actionError,
                "La cuenta se guardó, pero no se pudo vincular el cliente. Vincúlalo desde la " +
                    "cuenta en espera."
            )
        }
        setActionBusy(actionBusy, false)
    }
}
// endregion

// region Descuento de mostrador

/** Descuento de mostrador: crea la orden, le aplica el descuento autorizado y la lleva al cobro. */
internal fun applyCounterDiscount(
    cart: CartController,
    session: PaymentSession,
    scope: CoroutineScope,
    actionBusy: MutableState<Boolean>,
    actionError: MutableState<String?>,
    counterDiscount: MutableState<Boolean>,
    authToken: MutableState<String?>,
    orderType: MutableState<String>,
    selectedCustomer: MutableState<Customer?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
    type: String,
    value: Double,
    reason: String?
) {
    // Same checks as parkToAccount, but no customer is required.
    if (cart.state.isEmpty() || isActionBusy(actionBusy)) return
    setActionBusy(actionBusy, true)
    setActionError(actionError, null)
    // The dialog closes before the work starts, so any later error appears in the cart panel and
    // not in the dialog.
    setCounterDiscount(counterDiscount, false)
    // A token from the manager PIN takes precedence over the session token. It is read and cleared
    // here, before the coroutine starts, so each PIN authorises one discount attempt.
    val tk = authTokenOf(authToken) ?: session.token
    setAuthToken(authToken, null)
    scope.launch {
        val orderId = createOrderFromCart(cart, session, orderType, actionError)
        if (orderId == null) {
            setActionBusy(actionBusy, false)
            return@launch
        }
        // When a customer is selected, it is linked to the new order before the discount is
        // applied.
        selectedCustomerOf(selectedCustomer)?.let { customer ->
            addCustomerForDiscount(session, orderId, customer)
        }
        // Versión vigente del pedido; 0 si no se pudo leer.
        val version =
            (withContext(Dispatchers.IO) { fetchCounterDiscountOrder(session, orderId) } as? ApiResult.Ok)
                ?.value?.version ?: 0
        // Example: type PERCENTAGE with value 15.0, the session's staff id, the version just read
        // (0 if the read failed) and an optional reason.
        val body = ApplyDiscountBody(type, value, session.staffId, version, reason)
        val dres = withContext(Dispatchers.IO) { applyCounterDiscountOrder(session, orderId, tk, body) }
        // On any non-Ok result, the cart keeps its lines and the busy flag is released.
        if (dres !is ApiResult.Ok) {
            setActionError(actionError, "No se pudo aplicar el descuento")
            setActionBusy(actionBusy, false)
            return@launch
        }
        // The cart is cleared only after the discount is on the order. The order is then reloaded,
        // so the payment overlay charges the discounted amount left.
        cart.clear()
        val target = toExistingTarget(session, actionError, orderId)
        chargeOrSendToAccount(chargeExisting, actionError, target)
        setActionBusy(actionBusy, false)
    }
}
// endregion

internal fun applyCounterCoupon(
    cart: CartController, session: PaymentSession,
    scope: kotlinx.coroutines.CoroutineScope,
    actionBusy: MutableState<Boolean>, actionError: MutableState<String?>,
    counterDiscount: MutableState<Boolean>, authToken: MutableState<String?>,
    orderType: MutableState<String>, selectedCustomer: MutableState<Customer?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>, code: String,
) {
    // Same steps as applyCounterDiscount, but a code is sent instead of a type and value. A blank
    // code returns before any state changes.
    if (cart.state.isEmpty() || isActionBusy(actionBusy) || code.isBlank()) return
    setActionBusy(actionBusy, true); setActionError(actionError, null); setCounterDiscount(counterDiscount, false)
    // As with discounts, the manager token is read once and cleared before the request.
    val tk = authTokenOf(authToken) ?: session.token; setAuthToken(authToken, null)
    scope.launch {
        val orderId = createOrderFromCart(cart, session, orderType, actionError)
        if (orderId == null) { setActionBusy(actionBusy, false); return@launch }
        selectedCustomerOf(selectedCustomer)?.let { c -> addCustomerForCoupon(session, orderId, c) }
        // A 400 shows as an invalid or expired coupon, other HTTP codes show their code, and a
        // network failure shows Sin conexión. In every failure branch the cart keeps its lines and
        // busy is released.
        when (val res = withContext(Dispatchers.IO) { applyCounterCouponRequest(session, orderId, tk, code) }) {
            is ApiResult.Ok -> {
                // The coupon is on the order now: clear the cart and charge the existing order.
                cart.clear()
                // Reloading the order through toExistingTarget makes the charged amount include
                // the coupon.
                chargeOrSendToAccount(chargeExisting, actionError, toExistingTarget(session, actionError, orderId))
                setActionBusy(actionBusy, false)
            }
            is ApiResult.HttpError -> { setActionError(actionError, if (res.code == 400) "Cupón inválido o expirado" else "No se pudo aplicar el cupón (${res.code})"); setActionBusy(actionBusy, false) }
            is ApiResult.NetworkError -> { setActionError(actionError, "Sin conexión"); setActionBusy(actionBusy, false) }
        }
    }
}

internal fun startCounterRedeem(
    cart: CartController, scope: kotlinx.coroutines.CoroutineScope,
    selectedCustomer: MutableState<Customer?>,
    actionBusy: MutableState<Boolean>, actionError: MutableState<String?>,
    redeemNotice: MutableState<String?>, session: PaymentSession,
    orderType: MutableState<String>, redeemCtx: MutableState<CounterRedeemCtx?>,
) {
    // With no selected customer nothing happens. Unlike the other flows, this one also clears the
    // previous redemption notice.
    val cust = selectedCustomerOf(selectedCustomer) ?: return
    if (cart.state.isEmpty() || isActionBusy(actionBusy)) return
    setActionBusy(actionBusy, true); setActionError(actionError, null); setRedeemNotice(redeemNotice, null)
    scope.launch {
        // A failed config fetch becomes null and ends in the Lealtad no disponible error below.
        val cfg = (withContext(Dispatchers.IO) { fetchLoyaltyConfig(session) } as? ApiResult.Ok)?.value
        val rate = cfg?.redemptionRate ?: 0.0
        val billPesos = cart.state.totalCents / 100.0
        // Caps redeemable points by the bill. Example: totalCents 25000 gives 250.0 pesos, and
        // with redemptionRate 0.5, floor(250.0 / 0.5) = 500. A customer with 320 points then gets
        // maxPoints 320. A rate of 0 or less gives 0.
        val maxByBill = if (rate > 0) floor(billPesos / rate).toInt() else 0
        val maxPoints = minOf(cust.loyaltyPoints, maxByBill)
        if (cfg == null || !cfg.active) {
            setActionError(actionError, "Lealtad no disponible en este plan"); setActionBusy(actionBusy, false); return@launch
        }
        // The floor of 1 means at least one point must be redeemable, even when minPointsRedeem is
        // 0 or negative. Example: minPointsRedeem 100 with maxPoints 80 stops here, before any
        // order is created.
        if (maxPoints < maxOf(1, cfg.minPointsRedeem)) {
            setActionError(actionError, "El cliente no tiene puntos suficientes para canjear en esta cuenta")
            setActionBusy(actionBusy, false); return@launch
        }
        // The order is created only after both checks pass, so a refused redemption never reaches
        // the server as an order.
        val orderId = createOrderFromCart(cart, session, orderType, actionError)
        if (orderId == null) { setActionBusy(actionBusy, false); return@launch }
        // Linking the customer is required here. If it fails, the flow stops, busy is released and
        // the cart is not cleared.
        val attach = withContext(Dispatchers.IO) { startCounterRedeemAttach(session, orderId, cust) }
        if (attach !is ApiResult.Ok) {
            setActionError(actionError, "No se pudo vincular el cliente para el canje. Inténtalo de nuevo.")
            setActionBusy(actionBusy, false); return@launch
        }
        // The remaining amount comes from a fresh load of the order. When that load fails,
        // remainingPesos is 0.0.
        val order = (withContext(Dispatchers.IO) { FetchTpvOrder(session)(orderId) } as? ApiResult.Ok)?.value
        // Setting redeemCtx opens RedeemPointsDialog in CheckoutScreen. Its result or dismissal
        // continues the flow in onRedeemResult or onRedeemDismissed.
        redeemCtx.value = CounterRedeemCtx(orderId, order?.amountLeftPesos ?: 0.0, cust)
        cart.clear()
        setActionBusy(actionBusy, false)
    }
}

@Composable
private fun OpenAccountsPanelBody(
    onCharge: (String) -> Unit,
    errorState: MutableState<String?>,
    listState: MutableState<List<PayLaterOrder>?>,
) {
    // An error takes priority over the list. With no error, a null list is shown as loading and an
    // empty list as the empty message.
    val error = accountsError(errorState)
    if (error != null) {
        Text(
            error,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
    } else {
        val orders = accountsOrders(listState)
        if (orders == null) {
            Text("Cargando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else if (orders.isEmpty()) {
            Text("No hay cuentas abiertas.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            // Height is capped at 380 dp, so a long list scrolls inside the dialog. The content
            // lambda is remembered per onCharge, so a new callback builds it again.
            LazyColumn(
                modifier = Modifier.heightIn(max = 380.dp),
                content = remember<LazyListScope.() -> Unit>(onCharge) {
                    { accountsItems(listState, onCharge, this) }
                },
            )
        }
    }
}

/**
 * These read and write helpers each touch one holder of the discount dialog. CounterDiscountButton
 * reads the mode, reason and coupon through them at click time.
 */
private fun readDiscountMode(modeState: MutableState<DiscMode>): DiscMode = modeState.value

private fun writeDiscountMode(modeState: MutableState<DiscMode>, mode: DiscMode) {
    modeState.value = mode
}

private fun readValueText(valueState: MutableState<String>): String = valueState.value

private fun writeValueText(valueState: MutableState<String>, text: String) {
    valueState.value = text
}

private fun readReason(reasonState: MutableState<String>): String = reasonState.value

private fun writeReason(reasonState: MutableState<String>, text: String) {
    reasonState.value = text
}

private fun readCoupon(couponState: MutableState<String>): String = couponState.value

private fun writeCoupon(couponState: MutableState<String>, text: String) {
    couponState.value = text
}

@Composable
private fun CounterDiscountButton(
    valid: Boolean,
    value: Double?,
    modeState: MutableState<DiscMode>,
    reasonState: MutableState<String>,
    couponState: MutableState<String>,
    onApply: (String, Double, String?) -> Unit,
    onApplyCoupon: (String) -> Unit,
) {
    // The click lambda is remembered only on the two callbacks and the parsed value. The mode,
    // reason and coupon are read from their holders when the button is pressed, so they are
    // current even though they are not keys.
    val onClick = remember(onApplyCoupon, onApply, value) {
        {
            when (readDiscountMode(modeState)) {
                // A blank reason becomes null. value is non-null whenever the button is enabled in
                // these modes, so 0.0 is only a fallback.
                DiscMode.PERCENT -> onApply("PERCENTAGE", value ?: 0.0, readReason(reasonState).trim().ifBlank { null })
                DiscMode.AMOUNT -> onApply("FIXED_AMOUNT", value ?: 0.0, readReason(reasonState).trim().ifBlank { null })
                DiscMode.COUPON -> onApplyCoupon(readCoupon(couponState).trim())
            }
        }
    }
    PrimaryButton("Aplicar y cobrar", onClick = onClick, enabled = valid, fullWidth = true)
}

private fun onCouponChanged(couponState: MutableState<String>, filtered: String) {
    // Example: typing " promo10 " stores "PROMO10". Trimming on each keystroke also drops any
    // space typed at either end.
    writeCoupon(couponState, filtered.uppercase().trim())
}

private fun onValueChanged(valueState: MutableState<String>, filtered: String) {
    // Keep only digits and decimal separators.
    val sanitized = filtered.filter { it.isDigit() || it == '.' || it == ',' }
    // Example: "1a2,5%" is stored as "12,5", which the dialog then parses as 12.5.
    writeValueText(valueState, sanitized)
}

private fun onReasonChanged(reasonState: MutableState<String>, filtered: String) {
    writeReason(reasonState, filtered)
}

// Horizontally scrollable row of chips for picking the order type; the chip whose value matches
// `selected` is shown as selected.
@Composable
private fun OrderTypeChips(
	selected: String,
	onSelect: (String) -> Unit,
) {
	// Each pair is the value sent as orderType and its chip label. The TAKEOUT default set in
	// CheckoutScreen matches the second pair.
	val opts = listOf("DINE_IN" to "En sitio", "TAKEOUT" to "Para llevar", "DELIVERY" to "Domicilio")
	Row(
		modifier = Modifier.fillMaxWidth().horizontalScrollWithWheel().padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.md),
		horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
		verticalAlignment = Alignment.Top,
	) {
		opts.forEach { (value, label) ->
			val onClick = remember(onSelect, value) { { onSelect(value) } }
			FilterChip(selected = selected == value, onClick = onClick, label = { Text(label) })
		}
	}
}

/**
 * Null properties are left out of the encoded JSON, while properties still at their default values
 * are written anyway; unknown keys in answers are skipped.
 */
private fun JsonBuilder.configureCheckoutJson() { explicitNulls = false; encodeDefaults = true; ignoreUnknownKeys = true }

/** The create-order body for the cart's lines, the order type and the session's staff. */
internal fun cartOrderBody(cart: CartController, session: PaymentSession, orderType: String): CreateOrderBody {
    // A product line sends the product id, quantity, modifier ids, note and weight. An empty
    // modifier list becomes null, which checkoutJson drops from the JSON because explicitNulls is
    // false. A custom-amount line sends a name and unit price instead of a product id.
    val items = cart.items.map { item ->
        when (val t = item.type) {
            is CartItemType.ProductItem -> CreateOrderItemBody(
                productId = t.productId,
                quantity = item.quantity,
                modifierIds = item.selectedModifiers.map { it.modifierId }.takeIf { it.isNotEmpty() },
                notes = item.itemNote,
                weightQuantity = item.weightKg,
            )
            CartItemType.CustomAmount -> CreateOrderItemBody(
                name = item.name,
                unitPrice = item.unitPrice,
                quantity = item.quantity,
            )
        }
    }
    // Subtotal and total are the cart's own cent figures. A new idempotency key is generated on
    // every call, so each createOrderFromCart request carries its own key.
    return CreateOrderBody(
        items = items,
        staffId = session.staffId,
        orderType = orderType,
        subtotal = cart.state.subtotalCents,
        total = cart.state.totalCents,
        idempotencyKey = newIdempotencyId(),
    )
}

// Creates an order from the cart contents; returns its id, or null after setting actionError.
internal suspend fun createOrderFromCart(
    cart: CartController,
    session: PaymentSession,
    orderType: MutableState<String>,
    actionError: MutableState<String?>,
): String? {
    // The order type is read from its holder at call time, so a chip change made before the flow
    // starts is included.
    val body = cartOrderBody(cart, session, orderType.value)
    // The body is encoded to a string here and sent with the session's venue id and token on the
    // IO dispatcher.
    val res = withContext(Dispatchers.IO) {
        session.api.createOrderRaw(
            session.venue.id,
            session.token,
            checkoutJson.encodeToString(CreateOrderBody.serializer(), body),
        )
    }
    // On failure the message goes straight into actionError and null is returned. Every caller in
    // this file treats null as the signal to stop and release busy.
    return when (res) {
        is ApiResult.Ok -> res.value.id
        is ApiResult.HttpError -> {
            actionError.value = "No se pudo crear la orden (${res.code})"
            null
        }
        is ApiResult.NetworkError -> {
            actionError.value = "Sin conexión — esta acción requiere internet"
            null
        }
    }
}

// Loads an existing order and turns it into a charge target; null after setting actionError.
internal suspend fun toExistingTarget(
    session: PaymentSession,
    actionError: MutableState<String?>,
    orderId: String,
): ChargeTarget.ExistingOrder? {
    // Loaded on the IO dispatcher with the session's venue id and token.
    val res = withContext(Dispatchers.IO) {
        session.api.tpvOrder(session.venue.id, orderId, session.token)
    }
    // The order becomes a charge target in these steps. A blank order number becomes null. The
    // amount left and each line total are converted to cents. Modifiers without a name are left
    // off the receipt lines.
    return if (res is ApiResult.Ok) {
        res.value.let { o ->
            ChargeTarget.ExistingOrder(
                o.id,
                o.orderNumber.takeIf { it.isNotBlank() },
                pesosToCents(o.amountLeftPesos),
                o.items.map {
                    ReceiptLine(
                        it.quantity,
                        it.displayName,
                        pesosToCents(it.totalPesos),
                        it.modifiers.mapNotNull { m -> m.name },
                    )
                },
            )
        }
    } else {
        actionError.value = "No se pudo cargar la cuenta"
        null
    }
}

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
    // The order of the checks matters. A product sold by weight goes to the weight panel even if
    // it also has modifiers, and only products with neither are added at once.
    when {
        product.soldByWeight -> weightProduct.value = product
        product.hasModifiers -> detailProduct.value = product
        else -> {
            // Warn (non-blocking) when tracked stock can't cover what's already
            // in the cart plus this one more; the product is added either way.
            val available = product.availableQuantity
            // Only tracked products with a known available quantity are checked. Untracked
            // products or a null quantity skip the warning.
            if (product.trackInventory == true && available != null) {
                val inCart = cart.items
                    .filter { (it.type as? CartItemType.ProductItem)?.productId == product.id }
                    .sumOf { it.quantity }
                // Example: available 3 with 3 already in the cart gives 4 > 3, so the notice is
                // Stock insuficiente with disp. 3. Available 0 gives Sin stock. The count adds up
                // every product line with this id, even when they are separate lines.
                if (inCart + 1 > available) {
                    stockNotice.value =
                        if (available <= 0) "Sin stock: ${product.name}"
                        else "Stock insuficiente: ${product.name} (disp. $available)"
                    stockNoticeSeq.value = stockNoticeSeq.value + 1
                }
            }
            // Added with addProduct's default arguments, unlike the detail and weight paths, which
            // pass quantity, modifiers or weight.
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
    // The query is trimmed, so a scanner that adds spaces still matches. An empty code returns
    // false and leaves Enter unconsumed.
    val code = query.value.trim()
    if (code.isEmpty()) return false
    // The first product whose SKU, GTIN or barcode equals the code, ignoring case, is used. With
    // no match, the query stays as typed and false lets the field keep the key.
    val match = catalog.products.firstOrNull { p ->
        p.sku.equals(code, ignoreCase = true) ||
            p.gtin.equals(code, ignoreCase = true) ||
            p.barcode.equals(code, ignoreCase = true)
    } ?: return false
    // A match goes through the same routing as a tap, so weighed and modifier products open their
    // panels instead of being added.
    handleProductTap(
        cart = cart,
        weightProduct = weightProduct,
        detailProduct = detailProduct,
        stockNotice = stockNotice,
        stockNoticeSeq = stockNoticeSeq,
        product = match,
    )
    // Clearing the query also restores the unfiltered grid for the next scan.
    query.value = ""
    return true
}

private fun onQueryChange(query: MutableState<String>, value: String) {
    query.value = value
}

private fun onCategorySelected(selectedCategory: MutableState<String>, value: String) {
    selectedCategory.value = value
}

private fun productQuantityInCart(cart: CartController, product: Product): Int =
    cart.items
        .filter { (it.type as? CartItemType.ProductItem)?.productId == product.id }
        .sumOf { it.quantity }

private fun onOrderTypeChange(orderType: MutableState<String>, value: String) {
    orderType.value = value
}

@Composable
internal fun FlowRowScope.CheckoutActions(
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
    redeemCtx: MutableState<CounterRedeemCtx?>,
) {
    // Cliente shows only while no customer is set. Once one is set, the CustomerBar's Cambiar
    // action plays that role.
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
    // Without the discount permission, the action that opens the dialog waits in managerAuthFor.
    // ManagerPinDialog runs it after a valid PIN and leaves a token for the discount or coupon
    // request.
    if (!cart.state.isEmpty) {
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
        // The points check on this button is only a first filter. startCounterRedeem then checks
        // the loyalty config, the cap set by the bill and the minimum before creating anything.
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

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CheckoutContent(
    venue: Venue,
    orderType: MutableState<String>,
    selectedCustomer: MutableState<Customer?>,
    customerPanel: MutableState<Boolean>,
    cart: CartController,
    session: PaymentSession,
    scope: CoroutineScope,
    actionBusy: MutableState<Boolean>,
    openAccounts: MutableState<Boolean>,
    counterDiscount: MutableState<Boolean>,
    managerAuthFor: MutableState<(() -> Unit)?>,
    actionError: MutableState<String?>,
    redeemNotice: MutableState<String?>,
    redeemCtx: MutableState<CounterRedeemCtx?>,
    stockNotice: MutableState<String?>,
    stockNoticeSeq: MutableState<Int>,
    showPaymentFlow: MutableState<Boolean>,
) {
    // From top to bottom: order type chips, customer bar, action buttons, then the error,
    // redemption and stock notices, and finally the cart panel filling the remaining height.
    Column(modifier = Modifier.fillMaxSize()) {
        // Order type only matters for venues that serve food
        if (isFoodVenue(venue.type)) {
            OrderTypeChips(orderType.value, { orderType.value = it })
        }
        selectedCustomer.value?.let { customer ->
            CustomerBar(
                customer,
                { customerPanel.value = true },
                { selectedCustomer.value = null },
            )
        }
        FlowRow(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = IxnetraTheme.spacing.xl),
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
            verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        ) {
            // CheckoutActions runs inside FlowRowScope, so its buttons wrap to a new line when
            // they do not fit across the 400 dp panel.
            CheckoutActions(
                cart,
                session,
                selectedCustomer,
                scope,
                orderType,
                customerPanel,
                actionBusy,
                openAccounts,
                counterDiscount,
                managerAuthFor,
                actionError,
                redeemNotice,
                redeemCtx,
            )
        }
        // The error stays until a later flow replaces it or clears it with null when it starts.
        actionError.value?.let {
            Text(
                it,
                modifier = Modifier.padding(horizontal = IxnetraTheme.spacing.xl),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        redeemNotice.value?.let {
            Text(
                it,
                modifier = Modifier.padding(horizontal = IxnetraTheme.spacing.xl),
                color = IxnetraTheme.colors.success,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        stockNotice.value?.let {
            Text(
                it,
                modifier = Modifier.padding(horizontal = IxnetraTheme.spacing.xl),
                color = IxnetraTheme.colors.warning,
                style = MaterialTheme.typography.bodySmall,
            )
            // Restarts for every new notice, then clears it
            LaunchedEffect(stockNoticeSeq.value) {
                // Example: a notice at 0 s and another at 2 s clear at 5 s, three seconds after
                // the second one, because the new key cancelled the first timer.
                delay(3_000L)
                stockNotice.value = null
            }
        }
        Box(modifier = Modifier.weight(1f)) {
            // The cart panel gets the venue name, the session's pending sync count and the
            // callback that opens the new-sale payment overlay.
            CartPanel(
                cart,
                venue.name,
                session.sync.pendingCount,
                { showPaymentFlow.value = true },
            )
        }
    }
}

// region State holders and handlers of the screen

/** Redeem step of a counter sale: the order created for it, what is left to pay and its customer. */
data class CounterRedeemCtx(val orderId: String, val remainingPesos: Double, val customer: Customer)

/** Modes of the counter discount dialog. */
enum class DiscMode { PERCENT, AMOUNT, COUPON }

/** One chip of a segmented choice row. */
@Composable
private fun SegmentedChip(selected: Boolean, onClick: () -> Unit, label: String, modifier: Modifier = Modifier) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, modifier = modifier)
}

/**
 * Each of these helpers reads or writes the value of exactly one holder and does nothing else.
 */
private fun selectedCustomerOf(selectedCustomer: MutableState<Customer?>): Customer? = selectedCustomer.value

internal fun setSelectedCustomer(selectedCustomer: MutableState<Customer?>, customer: Customer?) {
    selectedCustomer.value = customer
}

private fun setCounterDiscount(counterDiscount: MutableState<Boolean>, value: Boolean) {
    counterDiscount.value = value
}

internal fun setChargeExisting(chargeExisting: MutableState<ChargeTarget.ExistingOrder?>, order: ChargeTarget.ExistingOrder) {
    chargeExisting.value = order
}

private fun authTokenOf(authToken: MutableState<String?>): String? = authToken.value

private fun setAuthToken(authToken: MutableState<String?>, value: String?) {
    authToken.value = value
}

private fun isActionBusy(actionBusy: MutableState<Boolean>): Boolean = actionBusy.value

internal fun setActionBusy(actionBusy: MutableState<Boolean>, value: Boolean) {
    actionBusy.value = value
}

internal fun setActionError(actionError: MutableState<String?>, message: String?) {
    actionError.value = message
}

private fun setRedeemNotice(redeemNotice: MutableState<String?>, message: String?) {
    redeemNotice.value = message
}

private fun accountsError(errorState: MutableState<String?>): String? = errorState.value

private fun accountsOrders(listState: MutableState<List<PayLaterOrder>?>): List<PayLaterOrder>? = listState.value

/** One row per open account: number, customer and total; a tap charges it. */
private fun accountsItems(listState: MutableState<List<PayLaterOrder>?>, onCharge: (String) -> Unit, scope: LazyListScope) {
    // Rows are keyed by order id, so Compose keeps each row's identity when the list changes. The
    // click is the invoke of a ChargePayLaterOrder built from onCharge and the row's order.
    scope.items(listState.value.orEmpty(), key = { it.id }) { order ->
        TextButton(onClick = ChargePayLaterOrder(onCharge, order)::invoke, modifier = Modifier.fillMaxWidth()) {
            // The label takes the remaining width, and the formatted total sits at the end of the
            // row.
            Text("#${order.orderNumber} · ${order.customerName}", modifier = Modifier.weight(1f))
            Text(money(order.totalPesos))
        }
    }
}

/** Admin toggle of a product's availability from the grid. */
private fun onProductGridTap(
    scope: CoroutineScope,
    catalog: CatalogState,
    session: PaymentSession,
    venue: Venue,
    actionError: MutableState<String?>,
    product: Product,
) {
    // Launched on the screen scope without waiting. setProductActiveAndReload is given actionError
    // for its outcome.
    scope.launch { setProductActiveAndReload(catalog, session, venue, product, actionError) }
}

private fun onDetailConfirm(cart: CartController, product: Product, quantity: Int, modifiers: List<SelectedModifier>, note: String?) {
    // Quantity, chosen modifiers and note come from the detail panel. This handler does not reset
    // detailProduct.
    cart.addProduct(product, quantity, modifiers, note)
}

/** Adds a weighed line; a tracked product without stock also posts the stock notice. */
private fun onWeightCaptured(
    product: Product,
    cart: CartController,
    stockNotice: MutableState<String?>,
    stockNoticeSeq: MutableState<Int>,
    weightKg: Double,
) {
    val available = product.availableQuantity
    // Unlike a plain tap, a weighed line warns only when stock is at or below zero; the weight is
    // not compared with the available quantity.
    if (product.trackInventory == true && available != null && available <= 0) {
        stockNotice.value = "Sin stock: ${product.name}"
        stockNoticeSeq.value = stockNoticeSeq.value + 1
    }
    cart.addProduct(product, weightKg = weightKg)
}

private fun onCustomAmountConfirm(cart: CartController, customAmount: MutableState<Boolean>, label: String, amountCents: Int) {
    // Adds the line and hides the dialog, so the dialog's remembered fields start empty the next
    // time it opens.
    cart.addCustomAmount(label, amountCents)
    customAmount.value = false
}

private fun onCustomerPicked(selectedCustomer: MutableState<Customer?>, customerPanel: MutableState<Boolean>, customer: Customer) {
    setSelectedCustomer(selectedCustomer, customer)
    customerPanel.value = false
}

/** Loads the picked open account and opens the payment flow on it. */
private fun onOpenAccountSelected(
    scope: CoroutineScope,
    openAccounts: MutableState<Boolean>,
    actionBusy: MutableState<Boolean>,
    actionError: MutableState<String?>,
    session: PaymentSession,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
    orderId: String,
) {
    // The panel closes first, so the busy state and any error show in the cart panel while the
    // order loads.
    openAccounts.value = false
    setActionBusy(actionBusy, true)
    setActionError(actionError, null)
    scope.launch { selectExistingTarget(orderId, session, actionError, chargeExisting, actionBusy) }
}

/** Points redeemed on the order: settle it with points or charge what is left. */
private fun onRedeemResult(
    scope: CoroutineScope,
    redeemCtx: MutableState<CounterRedeemCtx?>,
    ctx: CounterRedeemCtx,
    session: PaymentSession,
    selectedCustomer: MutableState<Customer?>,
    redeemNotice: MutableState<String?>,
    actionError: MutableState<String?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
    result: RedeemResult,
) {
    // Clearing the context closes RedeemPointsDialog. The notice uses the points redeemed and the
    // discount amount from the result.
    redeemCtx.value = null
    setRedeemNotice(redeemNotice, "Canjeados ${result.pointsRedeemed} pts (${money(result.discountAmount)})")
    scope.launch { redeemOrChargeExistingOrder(ctx, session, selectedCustomer, redeemNotice, actionError, chargeExisting) }
}

/** Redeem cancelled: the order already exists, so it goes to the charge flow without points. */
private fun onRedeemDismissed(
    scope: CoroutineScope,
    redeemCtx: MutableState<CounterRedeemCtx?>,
    ctx: CounterRedeemCtx,
    session: PaymentSession,
    actionError: MutableState<String?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
) {
    // Clearing the context closes the dialog before the charge flow loads the order, so the two
    // never show together.
    redeemCtx.value = null
    scope.launch { chargeExistingOrder(ctx, session, actionError, chargeExisting) }
}

private fun onChargeExistingCompleted(chargeExisting: MutableState<ChargeTarget.ExistingOrder?>, selectedCustomer: MutableState<Customer?>) {
    // After the existing order is paid, the overlay closes and the customer is detached from the
    // screen.
    chargeExisting.value = null
    setSelectedCustomer(selectedCustomer, null)
}

/** The manager authorized: keep the token for the next gated call and run the waiting action. */
internal fun onManagerPinEntered(run: () -> Unit, managerAuthFor: MutableState<(() -> Unit)?>, authToken: MutableState<String?>, managerToken: String) {
    // The token is stored before the action runs, because that action may open the discount dialog
    // whose request reads authToken. Clearing managerAuthFor before running it closes the PIN
    // dialog.
    setAuthToken(authToken, managerToken)
    managerAuthFor.value = null
    run()
}
// endregion
