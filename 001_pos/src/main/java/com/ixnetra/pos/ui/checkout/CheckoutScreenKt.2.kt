package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CartItemType
import com.ixnetra.pos.core.model.CreateOrderBody
import com.ixnetra.pos.core.model.CreateOrderItemBody
import com.ixnetra.pos.core.model.amountLeftPesos
import com.ixnetra.pos.core.model.displayName
import com.ixnetra.pos.core.model.newIdempotencyId
import com.ixnetra.pos.core.model.pesosToCents
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.core.printing.ReceiptLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

private val checkoutJson = Json { ignoreUnknownKeys = true }

@Composable
fun CheckoutScreen(
    cart: CartController,
    session: PaymentSession,
    onBack: () -> Unit,
    tabId: String? = null,
    onCheckoutComplete: (ChargeResult) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    var orderType by remember { mutableStateOf(defaultOrderType()) }

    var actionBusy by remember { mutableStateOf(false) }
    var actionError by remember { mutableStateOf("") }
    var managerAuthFor by remember { mutableStateOf<(() -> Unit)?>(null) }
    var authToken by remember { mutableStateOf("") }
    // Item rejected for insufficient stock; the seq counter lets repeats of the same notice re-fire.
    var stockNotice by remember { mutableStateOf("") }
    // Keyed on cart, so the counter restarts at 0 whenever a different controller is passed in.
    var stockNoticeSeq by remember(cart) { mutableStateOf(0) }

    // Creates an order from the cart contents; returns its id, or null after setting actionError.
    suspend fun createOrderFromCart(): String? {
        // Product lines reference the catalog by productId. An empty modifier selection is sent as
        // null rather than as an empty list.
        val items = cart.items.map { item ->
            when (val t = item.type) {
                is CartItemType.ProductItem -> CreateOrderItemBody(
                    productId = t.productId,
                    quantity = item.quantity,
                    modifierIds = item.selectedModifiers.map { it.modifierId }.takeIf { it.isNotEmpty() },
                    note = item.itemNote,
                    weightKg = item.weightKg,
                )
                // Custom-amount lines have no productId and carry their own name and unit price.
                CartItemType.CustomAmount -> CreateOrderItemBody(
                    name = item.name,
                    unitPrice = item.unitPrice,
                    quantity = item.quantity,
                )
            }
        }
        // A new idempotency key is generated on every call, so two calls to this function never
        // share one.
        val body = CreateOrderBody(
            items = items,
            staffId = session.staffId,
            type = orderType,
            clientSubtotal = cart.state.subtotalCents,
            clientTotal = cart.state.totalCents,
            idempotencyKey = newIdempotencyId(),
        )
        // The request runs on the IO dispatcher so the network call stays off the main thread.
        val res = withContext(Dispatchers.IO) {
            session.api.createOrderRaw(
                session.venue.id,
                session.token,
                checkoutJson.encodeToString(CreateOrderBody.serializer(), body),
            )
        }
        return when (res) {
            is ApiResult.Ok -> res.value.id
            is ApiResult.HttpError -> {
                actionError = "No se pudo crear la orden (${res.code})"
                null
            }
            is ApiResult.NetworkError -> {
                actionError = "Sin conexión — esta acción requiere internet"
                null
            }
        }
    }

    // Loads an existing order and turns it into a charge target; null after setting actionError.
    suspend fun toExistingTarget(orderId: String): ChargeTarget.ExistingOrder? {
        val res = withContext(Dispatchers.IO) {
            session.api.tpvOrder(session.venue.id, orderId, session.token)
        }
        // Any non-Ok result, whether an HTTP or a network failure, gets the same message here.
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
            actionError = "No se pudo cargar la cuenta"
            null
        }
    }
}
