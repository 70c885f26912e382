package com.ixnetra.pos.ui.clientes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.designsystem.components.IxnetraLoadingState
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.components.SearchPillField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Índice de clientes: título con "Nuevo cliente", búsqueda y la lista (una fila por cliente,
 * marcada la de [selectedId]).
 */
@Composable
fun CustomerListPane(
    customers: List<CrmCustomer>,
    query: String,
    onQueryChange: (String) -> Unit,
    selectedId: String?,
    onSelect: (CrmCustomer) -> Unit,
    onNewCustomer: () -> Unit,
    loading: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(modifier.padding(IxnetraTheme.spacing.lg), verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Clientes",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            PrimaryButton("Nuevo cliente", onNewCustomer)
        }
        SearchPillField(query, onQueryChange, "Buscar clientes...", Modifier.fillMaxWidth())
        // Como en el catálogo, el indicador solo sustituye a una lista vacía.
        when {
            loading && customers.isEmpty() -> IxnetraLoadingState("Cargando clientes...", Modifier.weight(1f))
            customers.isEmpty() -> Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(
                    if (query.isBlank()) "Sin clientes" else "Sin resultados para \"$query\"",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            else -> {
                val content = remember(customers, selectedId, onSelect) { CustomerListItemContent(customers, selectedId, onSelect) }
                LazyColumn(Modifier.weight(1f).fillMaxSize()) {
                    items(customers.size, key = { customers[it].id }) { index -> content(this, index) }
                }
            }
        }
    }
}

/** Fila de la lista: iniciales, nombre, contacto y puntos; resaltada si está [selected]. */
@Composable
fun CustomerRow(customer: CrmCustomer, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = IxnetraTheme.spacing.md, vertical = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
    ) {
        Box(
            Modifier.size(36.dp).background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                initialsOf(customer.firstName, customer.lastName),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        Column(Modifier.weight(1f)) {
            Text(
                displayName(customer.firstName, customer.lastName),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
            (customer.phone?.takeIf { it.isNotBlank() } ?: customer.email?.takeIf { it.isNotBlank() })?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
        }
        Text(
            "${customer.loyaltyPoints ?: 0} pts",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** Nombre y apellido unidos; "Sin nombre" cuando ambos faltan o están en blanco. */
fun displayName(firstName: String?, lastName: String?): String =
    listOfNotNull(firstName?.trim(), lastName?.trim()).filter { it.isNotEmpty() }.joinToString(" ").ifEmpty { "Sin nombre" }

/** Iniciales en mayúsculas del nombre y el apellido ("Laura Gómez" → "LG"); "?" sin ninguno. */
fun initialsOf(firstName: String?, lastName: String?): String =
    listOfNotNull(firstName, lastName).mapNotNull { it.trim().firstOrNull()?.uppercaseChar() }.joinToString("").ifEmpty { "?" }
