package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.cocina.isFoodVenue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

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
    openAccounts: MutableState<*>,
    counterDiscount: MutableState<*>,
    managerAuthFor: MutableState<*>,
    actionError: MutableState<String?>,
    redeemNotice: MutableState<String?>,
    redeemCtx: MutableState<*>,
    stockNotice: MutableState<String?>,
    stockNoticeSeq: MutableState<Int>,
    showPaymentFlow: MutableState<Boolean>,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Order type only matters for venues that serve food
        if (isFoodVenue(venue.type)) {
            // For other venues orderType is never changed here and keeps whatever value it already
            // holds.
            OrderTypeChips(orderType.value, { orderType.value = it })
        }
        // Clearing the customer sets null, which removes this bar on the next recomposition.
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
        // Error, redeem and stock notices stack in this order, each only while its value is
        // non-null.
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
                // The timer is keyed on stockNoticeSeq, not on the text. A new notice that arrives
                // without a new sequence number does not restart it, so it clears at the earlier
                // deadline, 3 s after the last sequence change.
                delay(3_000L)
                // Setting null removes this Text and the effect from composition, which also
                // cancels a pending delay.
                stockNotice.value = null
            }
        }
        // weight(1f) gives the cart panel all height left after the rows above, which keep their
        // natural size.
        Box(modifier = Modifier.weight(1f)) {
            CartPanel(
                cart,
                venue.name,
                session.sync.pendingCount,
                { showPaymentFlow.value = true },
            )
        }
    }
}
