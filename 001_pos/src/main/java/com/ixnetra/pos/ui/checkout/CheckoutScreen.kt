package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.model.getCategoryName
import com.ixnetra.pos.designsystem.components.IxnetraLoadingState
import com.ixnetra.pos.designsystem.components.SearchPillField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoCanvas
import com.ixnetra.pos.designsystem.theme.nitidoElevated
import com.ixnetra.pos.ui.auth.ManagerPinDialog
import com.ixnetra.pos.ui.customer.CustomerLookupPanel
import com.ixnetra.pos.ui.customer.RedeemPointsDialog
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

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
  var query by remember { mutableStateOf("") }
  var selectedCategory by remember { mutableStateOf("Todos") }
  // A non-null value opens the detail panel; dismissing it sets the value back to null.
  var detailProduct by remember { mutableStateOf<Product?>(null) }
  // A non-null value opens the weight capture panel for that product.
  var weightProduct by remember { mutableStateOf<Product?>(null) }
  // Set when the cashier taps the charge button — opens the payment-flow overlay.
  var showPaymentFlow by remember { mutableStateOf(false) }
  // Order type and attached customer; both reset when the venue changes.
  val orderType = remember(venue.id) { mutableStateOf("TAKEOUT") }
  // Keyed on venue.id, so a venue change starts with a fresh holder. Cleared here by the lookup
  // panel's clear action, after a new sale is paid, and by the existing-order and redeem handlers
  // through their setters.
  val selectedCustomer = remember(venue.id) { mutableStateOf<Customer?>(null) }
  // Custom-amount ("Monto personalizado") dialog visibility.
  var customAmount by remember { mutableStateOf(false) }
  // Customer lookup panel visibility.
  var customerPanel by remember { mutableStateOf(false) }
  // Active orders panel visibility.
  var openAccounts by remember { mutableStateOf(false) }
  // Manager-only counter discount dialog visibility.
  var counterDiscount by remember { mutableStateOf(false) }
  // Existing order being charged through the payment flow.
  var chargeExisting by remember { mutableStateOf<ChargeTarget.ExistingOrder?>(null) }
  // Redeem-points dialog context and the notice it leaves behind.
  var redeemCtx by remember { mutableStateOf<CounterRedeemCtx?>(null) }
  var redeemNotice by remember { mutableStateOf<String?>(null) }
  // Stock notice and its sequence counter.
  var stockNotice by remember { mutableStateOf<String?>(null) }
  // Set together with stockNotice by the scan, tap and weight handlers, then passed to the cuenta
  // panel.
  var stockNoticeSeq by remember { mutableStateOf(0) }
  // Coroutines launched here, such as the catalog reload, are cancelled when this screen leaves
  // composition.
  val scope = rememberCoroutineScope()

  // Manager PIN token for counter operations.
  val authToken = remember { mutableStateOf<String?>(null) }
  // In-flight flag and last error of panel actions.
  var actionBusy by remember { mutableStateOf(false) }
  // Written by the grid unlock, open-account, discount and redeem handlers, and shown by the
  // cuenta panel.
  var actionError by remember { mutableStateOf<String?>(null) }

  // Which manager-gated action is awaiting a PIN. null = no PIN dialog open.
  var managerAuthFor by remember { mutableStateOf<(() -> Unit)?>(null) }

  // Load the catalog for the venue unless it has already been loaded.
  LaunchedEffect(venue.id) { if (!catalog.loadedOnce) catalog.load() }
  // Autofocus search so a hardware scanner types straight into it.
  val searchFocus = remember { FocusRequester() }
  // Keyed on Unit, so focus is requested once per entry into composition, not again after an
  // overlay closes.
  LaunchedEffect(Unit) { searchFocus.requestFocus() }

  // Categories derived from the catalog (first is "Todos").
  val categories = remember(catalog.products) {
    listOf("Todos") + catalog.products.map { it.getCategoryName() }.distinct()
  }
  // Not remembered, so it is recomputed on every recomposition. Both filters must pass. A blank
  // query matches everything; otherwise it is a case-insensitive substring match, so "tac" matches
  // "Tacos al pastor".
  val visibleProducts = catalog.products
    .filter { selectedCategory == "Todos" || it.getCategoryName() == selectedCategory }
    .filter { query.isBlank() || it.name.contains(query, ignoreCase = true) }

  // The catalog browser, the cuenta panel and every overlay share one `Box`, so the overlays
  // float above both.
  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    // Overlays declared after this Row in the same Box are drawn above it in declaration order.
    // The manager-PIN dialog is declared last, so it sits above every other overlay.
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
          // Enter on key-down is consumed only when onScanSubmit returns true. Every other key,
          // and the Enter key-up, returns false, so ordinary typing still reaches the field. A
          // scanner ending its code with Enter therefore submits the scan without a tap.
          SearchPillField(
            value = query,
            onChange = { query = it },
            placeholder = "Buscar o escanear código…",
            focusRequester = searchFocus,
            modifier =
              Modifier
                .weight(1f)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(IxnetraTheme.cornerRadius.md))
                .onPreviewKeyEvent { key ->
                  if (key.type == KeyEventType.KeyDown && (key.key == Key.Enter || key.key == Key.NumPadEnter)) {
                    // Receives the current query plus setters, so a scan can open the weight or
                    // detail panel or post a stock notice.
                    onScanSubmit(catalog, query, cart, { weightProduct = it }, { detailProduct = it }, { stockNotice = it }, { stockNoticeSeq = it })
                  } else false
                },
          )
          OutlinedButton(
            onClick = { customAmount = true },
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
          IxnetraLoadingState("Cargando catálogo…")
        } else if (catalog.error != null) {
          Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
              Text("⚠ ${catalog.error}", color = MaterialTheme.colorScheme.error)
              Spacer(Modifier.height(IxnetraTheme.spacing.md))
              Button(
                onClick = { scope.launch { catalog.reload() } },
                shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
              ) { }
            }
          }
        } else {
          CategoryChips(categories, selectedCategory) { selectedCategory = it }
          ProductGrid(
            products = visibleProducts,
            onProductTap = { handleProductTap(cart, { weightProduct = it }, { detailProduct = it }, { stockNotice = it }, { stockNoticeSeq = it }, it) },
            isAdmin = isAdmin,
            onUnlock = { onProductGridTap(scope, catalog, session, venue, { actionError = it }, it) },
            onEdit = { cart.setCheckoutNote(it.id, "") },
          )
        }
      }

      // A one-dp divider. The left column's weight(1f) takes whatever width remains after it and
      // the 400 dp panel.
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
        // orderType and selectedCustomer go in as MutableState holders, so the panel can change
        // them. Every other argument is the value read in this recomposition.
        checkoutPanelContent(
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
    detailProduct?.let { p ->
      ProductDetailPanel(
        product = p,
        onConfirm = { quantity, modifierGroups, note -> onDetailConfirm(cart, p, quantity, modifierGroups, note) },
        onDismiss = { detailProduct = null },
      )
    }

    // ── Weight capture panel for sell-by-weight products ──
    weightProduct?.let { wp ->
      val scaleSendsGrams = session.settings().scaleSendsGrams
      // scaleSendsGrams is read from the session settings each time the panel recomposes.
      WeightCapturePanel(
        product = wp,
        scaleSendsGrams = scaleSendsGrams,
        onConfirm = { grams -> onWeightCaptured(wp, cart, { stockNotice = it }, { stockNoticeSeq = it }, grams) },
        onDismiss = { weightProduct = null },
      )
    }

    // ── Custom amount dialog ("Monto personalizado") ──
    if (customAmount) {
      // The confirm handler gets the visibility setter so it can close the dialog itself.
      CustomAmountDialog(
        onConfirm = { label, unitPrice -> onCustomAmountConfirm(cart, { customAmount = it }, label, unitPrice) },
        onDismiss = { customAmount = false },
      )
    }

    // ── Customer lookup panel ──
    if (customerPanel) {
      CustomerLookupPanel(
        session = session,
        selected = selectedCustomer.value,
        onSelect = { onCustomerPicked(selectedCustomer, { customerPanel = it }, it) },
        onClear = { selectedCustomer.value = null; customerPanel = false },
        onClose = { customerPanel = false },
      )
    }

    // ── Open/active orders panel (mesas, tandas, órdenes abiertas) ──
    if (openAccounts) {
      // The selection handler can set chargeExisting, which opens the existing-order payment
      // overlay below.
      OpenAccountsPanel(
        session = session,
        onOpenAccount = { onOpenAccountSelected(scope, { openAccounts = it }, { actionBusy = it }, { actionError = it }, session, { chargeExisting = it }, it) },
        onClose = { openAccounts = false },
      )
    }

    // ── Counter discount per item (manager) ──
    if (counterDiscount) {
      // Dismissing the dialog also clears authToken, so a manager PIN token does not outlive the
      // dialog.
      CounterDiscountDialog(
        onConfirm = { reasonId, percent, note ->
          onCounterDiscountConfirm(cart, session, scope, { actionBusy = it }, { actionError = it }, { counterDiscount = it }, authToken, orderType, selectedCustomer, { chargeExisting = it }, reasonId, percent, note)
        },
        onNeedReason = { reasonId ->
          onCounterDiscountChanged(cart, session, scope, { actionBusy = it }, { actionError = it }, { counterDiscount = it }, authToken, orderType, selectedCustomer, { chargeExisting = it }, reasonId) },
        onDismiss = { counterDiscount = false; authToken.value = null },
      )
    }

    // ── Counter redeem-points code step ──
    redeemCtx?.let { ctx ->
      RedeemPointsDialog(
        session = session,
        customer = ctx.customer,
        orderId = ctx.orderId,
        maxPesos = ctx.remainingPesos,
        onResolved = { result -> onRedeemResult(scope, { redeemCtx = it }, ctx, session, { selectedCustomer.value = it }, { redeemNotice = it }, { actionError = it }, { chargeExisting = it }, result) },
        onCancel = { onRedeemDismissed(scope, { redeemCtx = it }, ctx, session, { actionError = it }, { chargeExisting = it }) },
      )
    }

    // ── Payment flow overlay — charge an EXISTING order ──
    chargeExisting?.let { target ->
      PaymentFlowOverlay(
        target = target,
        session = session,
        selectedCustomer = selectedCustomer.value,
        onDismiss = { chargeExisting = null },
        onPaid = { onChargeExistingCompleted(cart, { chargeExisting = it }, { selectedCustomer.value = it }) },
      )
    }

    // ── Payment flow overlay — charge the cart as a new sale ──
    if (showPaymentFlow && !cart.state.isEmpty()) {
      // Shown only while the cart has items. The success handler clears the cart, then the
      // customer, then the flag. The order type is kept for the next sale.
      PaymentFlowOverlay(
        target = ChargeTarget.NewSale(cart),
        session = session,
        orderType = orderType.value,
        customerId = selectedCustomer.value?.id,
        selectedCustomer = selectedCustomer.value,
        onDismiss = { showPaymentFlow = false },
        onPaid = {
          cart.clear()
          selectedCustomer.value = null
          showPaymentFlow = false
        },
      )
    }

    // ── Manager-PIN dialog ──
    managerAuthFor?.let { run ->
      ManagerPinDialog(
        session = session,
        actionLabel = "esta acción",
        onAuthorized = { pin -> onManagerPinEntered(run, { managerAuthFor = it }, { authToken.value = it }, pin) },
        onDismiss = { managerAuthFor = null },
      )
    }
  }
}
