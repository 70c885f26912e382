/*
 * Renders the customer detail pane in Compose and picks one of three states from the loading flag
 * and whether a customer is present: a loading indicator, a "select a customer" placeholder, or
 * the full content. The content is one scrolling column with a header and three section cards.
 * Each card is built from the shared DetailSectionCard and InfoRow helpers, and blank or null
 * fields fall back to "—". The edit, delete and loyalty callbacks are passed down unchanged from
 * the caller, and the loyalty callbacks are first bound to the current customer.
 */
package com.ixnetra.pos.ui.clientes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.core.model.CrmCustomerGroup
import com.ixnetra.pos.core.model.CustomerDetail
import com.ixnetra.pos.core.model.CustomerOrder
import com.ixnetra.pos.core.model.asMoney
import com.ixnetra.pos.designsystem.components.IxnetraLoadingState
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoElevated

/**
 * Panel de detalle de cliente: cabecera con avatar + acciones (editar/
 * eliminar), luego tres cards —CONTACTO, ACTIVIDAD (con puntos de lealtad
 * + acciones de ajustar puntos y ver historial), HISTORIAL DE COMPRAS.
 */
@Composable
fun CustomerDetailPane(
    detail: CustomerDetail?,
    groups: List<CrmCustomerGroup>,
    loading: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onAdjustLoyalty: (CrmCustomer) -> Unit,
    onViewLoyaltyHistory: (CrmCustomer) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Null both when no detail was passed and when the detail carries no customer, so both cases
    // lead to the same non-content branches below.
    val customer = detail?.customer

    Box(modifier = modifier.fillMaxSize()) {
        when {
            // The loading indicator replaces the pane only when there is no customer yet; with
            // loading=true and a customer already present, the else branch runs and the current
            // data stays visible.
            loading && customer == null -> IxnetraLoadingState("Cargando cliente...")
            // Reached only when loading is false and no customer is available.
            customer == null -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "Selecciona un cliente",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            else -> {
                // The elvis gives an empty list whenever the chain yields null, and an empty list
                // renders the "Sin compras registradas" text.
                val orders = detail?.orders ?: emptyList()
                // Takes the first group whose id matches, so with duplicate ids the earliest entry
                // wins; no match gives null, which InfoRow shows as "—".
                val groupName = groups.firstOrNull { it.id == customer.customerGroupId }?.name
                // Keyed on both the callback and the customer, so the bound lambda keeps the same
                // identity across recompositions until either one changes; the content then only
                // needs zero-argument lambdas.
                val onAdjust = remember(onAdjustLoyalty, customer) { { onAdjustLoyalty(customer) } }
                val onViewHistory = remember(onViewLoyaltyHistory, customer) { { onViewLoyaltyHistory(customer) } }

                CustomerDetailContent(
                    customer = customer,
                    orders = orders,
                    groupName = groupName,
                    onEdit = onEdit,
                    onDelete = onDelete,
                    onAdjustLoyalty = onAdjust,
                    onViewLoyaltyHistory = onViewHistory,
                )
            }
        }
    }
}

@Composable
private fun CustomerDetailContent(
    customer: CrmCustomer,
    orders: List<CustomerOrder>,
    groupName: String?,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onAdjustLoyalty: () -> Unit,
    onViewLoyaltyHistory: () -> Unit,
) {
    // verticalScroll comes before padding, so the padding belongs to the scrolled content and
    // scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(IxnetraTheme.spacing.lg),
        verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
    ) {
        // === Header: avatar + nombre + acciones ===
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    initialsOf(customer.firstName, customer.lastName),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            Spacer(Modifier.width(IxnetraTheme.spacing.md))
            // weight(1f) gives this row the width left over between the avatar and the action
            // buttons; inside it, the name uses fill=false so it shrinks and ellipsizes only when
            // needed, keeping the inactive tag beside it.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    displayName(customer.firstName, customer.lastName),
                    modifier = Modifier.weight(1f, fill = false),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleLarge,
                )
                // Comparing with false shows the tag only for an explicit false; true, and null if
                // the field allows it, show nothing.
                if (customer.active == false) {
                    InactiveTag()
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = onEdit,
                    shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
                ) {
                    Text("Editar")
                }
                TextButton(onClick = onDelete) {
                    Text("Eliminar", color = MaterialTheme.colorScheme.error)
                }
            }
        }

        // === Información de contacto ===
        DetailSectionCard("CONTACTO") {
            // Trimming before the blank check makes a whitespace-only phone show "—" instead of
            // empty space.
            InfoRow("Teléfono", customer.phone?.trim()?.takeIf { it.isNotBlank() } ?: "—")
            InfoRow("Email", customer.email?.trim()?.takeIf { it.isNotBlank() } ?: "—")
            InfoRow(
                "Cumpleaños",
                customer.birthDate?.trim()?.take(10)?.takeIf { it.isNotBlank() } ?: "—",
            )
            InfoRow("Género", genderLabel(customer.gender))
            InfoRow("Grupo", groupName ?: "—")
            // An empty tag list joins to "", which is blank and becomes "—"; tags "a" and "b"
            // render as "a, b".
            InfoRow("Tags", customer.tags.joinToString(", ").takeIf { it.isNotBlank() } ?: "—")
            // Three-way display: an explicit true or false maps to Sí/No, and anything else, such
            // as null, shows "—".
            InfoRow(
                "Consentimiento marketing",
                when (customer.marketingConsent) {
                    true -> "Sí"
                    false -> "No"
                    else -> "—"
                },
            )
            NotesBlock(customer.notes)
        }

        // === Actividad + lealtad ===
        DetailSectionCard("ACTIVIDAD") {
            // A missing visit count is shown as 0 rather than "—".
            InfoRow("Visitas", (customer.totalVisits ?: 0).toString())
            InfoRow("Total gastado", customer.totalSpent.asMoney())
            InfoRow("Ticket promedio", customer.averageOrderValue.asMoney())
            InfoRow(
                "Última visita",
                customer.lastVisitAt?.replace("T", " ")?.take(16) ?: "—",
            )
            // Null points render as "0 pts".
            InfoRow("Puntos de lealtad", "${customer.loyaltyPoints ?: 0} pts")
            Row(
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = onAdjustLoyalty) {
                    Text("Ajustar puntos")
                }
                TextButton(onClick = onViewLoyaltyHistory) {
                    Text("Ver historial")
                }
            }
        }

        // === Historial de compras ===
        DetailSectionCard("HISTORIAL DE COMPRAS") {
            if (orders.isEmpty()) {
                Text(
                    "Sin compras registradas",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // A divider is drawn after every order except the last, so three orders get two
                // dividers.
                orders.forEachIndexed { idx, order ->
                    OrderHistoryRow(order)
                    if (idx != orders.lastIndex) {
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    }
                }
            }
        }
    }
}

@Composable
private fun DetailSectionCard(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The same shape feeds both clip and border, so the background corners and the outline corners
    // match.
    val shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl)
    // Modifier order matters here: clip precedes background so the fill is rounded, and padding
    // comes last so the content sits inside the border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(nitidoElevated(MaterialTheme.colorScheme))
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
            .padding(IxnetraTheme.spacing.lg),
        verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
    ) {
        Text(
            title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.SemiBold,
            ),
        )
        // The content runs in this Column's scope, so every row it emits gets the sm spacing below
        // the title.
        content()
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // SpaceBetween pins the label to the left edge and the value to the right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The start padding keeps a gap from the label when the value is long, and End alignment
        // keeps wrapped lines flush right.
        Text(
            value,
            modifier = Modifier.padding(start = IxnetraTheme.spacing.md),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun NotesBlock(notes: String?) {
    // Notes are stacked in a column rather than placed in an InfoRow, so long multi-line text gets
    // the full width.
    Column(modifier = Modifier.fillMaxWidth().padding(top = IxnetraTheme.spacing.xxs)) {
        Text(
            "Notas",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            notes?.trim()?.takeIf { it.isNotBlank() } ?: "—",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun OrderHistoryRow(order: CustomerOrder) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The weighted left column takes the free width and pushes the total and status to the
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                order.orderNumber ?: "—",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                order.createdAt?.replace("T", " ")?.take(16) ?: "—",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // "tnum" asks for tabular figures so the digits of amounts line up from row to row.
            Text(
                order.total.asMoney(),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium.copy(fontFeatureSettings = "tnum"),
            )
            OrderStatusTag(order.status)
        }
    }
}

@Composable
private fun OrderStatusTag(status: String?) {
    // PAID and COMPLETED share one label, and CANCELLED and REFUNDED share the error colors. An
    // unrecognized status is shown as its raw string with neutral colors, and null shows "—".
    val (label, bg, content) = when (status) {
        "PAID", "COMPLETED" -> Triple(
            "Pagada",
            IxnetraTheme.colors.successTint,
            IxnetraTheme.colors.onSuccessTint,
        )
        "PENDING" -> Triple(
            "Pendiente",
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.15f),
            MaterialTheme.colorScheme.onSurfaceVariant,
        )
        "CANCELLED" -> Triple(
            "Cancelada",
            MaterialTheme.colorScheme.error.copy(alpha = 0.15f),
            MaterialTheme.colorScheme.error,
        )
        "PARTIAL" -> Triple(
            "Parcial",
            IxnetraTheme.colors.warningTint,
            IxnetraTheme.colors.onWarningTint,
        )
        "REFUNDED" -> Triple(
            "Reembolsada",
            MaterialTheme.colorScheme.error.copy(alpha = 0.15f),
            MaterialTheme.colorScheme.error,
        )
        else -> Triple(
            status ?: "—",
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.15f),
            MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(percent = 50))
            .background(bg)
            .padding(horizontal = IxnetraTheme.spacing.sm, vertical = IxnetraTheme.spacing.xxs),
    ) {
        Text(
            label,
            color = content,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun InactiveTag() {
    // One color drives both the text and, at 15% alpha, the pill background, matching the neutral
    // style of OrderStatusTag.
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(percent = 50))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = IxnetraTheme.spacing.sm, vertical = IxnetraTheme.spacing.xxs),
    ) {
        Text(
            "Inactivo",
            color = color,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Maps the stored gender codes to Spanish labels; null or any unlisted code gives "—".
 */
private fun genderLabel(gender: String?): String = when (gender) {
    "MALE" -> "Hombre"
    "FEMALE" -> "Mujer"
    "OTHER" -> "Otro"
    "PREFER_NOT_TO_SAY" -> "Prefiero no decir"
    else -> "—"
}
