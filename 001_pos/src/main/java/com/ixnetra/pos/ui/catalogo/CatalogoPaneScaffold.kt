/*
 * Provides the shared building blocks for catalog panes: a padded full-size column, a header with
 * title, count and add button, a bordered card hosting a lazy list, a centered empty state, an
 * error notice and an active/inactive pill. A pane puts them inside the scaffold column, with the
 * list card sized by its modifier. Colors come from IxnetraTheme's Nitido tokens for the notice
 * and the active pill, and from the Material color scheme elsewhere.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// Piezas comunes de los paneles del Catálogo (Productos, Categorías, Descuentos, Cupones).

/** Alto mínimo de una fila de lista del catálogo. */
val catalogoRowMinHeight = 56.dp

/** "1 artículo" / "3 artículos". */
fun catalogoCountLabel(count: Int, singular: String, plural: String): String =
    "$count ${if (count == 1) singular else plural}"

/** Columna de un panel con su margen; el contenido reparte el alto con `weight`. */
@Composable
fun CatalogoPaneScaffold(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier comes first, then fill and padding, so a caller's size limits apply
    // before the padding.
    Column(modifier.fillMaxSize().padding(IxnetraTheme.spacing.xl), content = content)
}

/** Cabecera del panel: título, conteo debajo y botón de alta a la derecha. */
@Composable
fun CatalogoPaneHeader(
    title: String,
    addLabel: String,
    addContentDescription: String,
    onAdd: () -> Unit,
    countLabel: String,
) {
    // The title column takes all remaining width, so the add button keeps its own width at the
    // right edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(countLabel, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The semantics description lets accessibility services announce a fuller text than the
        // short visible label.
        PrimaryButton(addLabel, onAdd, Modifier.semantics { contentDescription = addContentDescription })
    }
}

/** Tarjeta con borde que aloja una lista perezosa. */
@Composable
fun CatalogoListCard(modifier: Modifier = Modifier, content: LazyListScope.() -> Unit) {
    // The inner LazyColumn fills its parent, so the caller must give the card a bounded height
    // through modifier (for example weight in the scaffold column); Compose rejects a LazyColumn
    // measured with unbounded height, as inside verticalScroll.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        LazyColumn(Modifier.fillMaxSize(), content = content)
    }
}

/** Estado vacío centrado: título y mensaje. */
@Composable
fun CatalogoEmptyState(title: String, message: String, modifier: Modifier = Modifier) {
    // Fills the width and centers its text; the height comes from the caller's modifier.
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xs)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        }
    }
}

/** Aviso de error del panel, sobre la lista. */
@Composable
fun CatalogoNotice(message: String) {
    // Uses the Nitido error tint pair, softer than the Material error color.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg),
        color = IxnetraTheme.colors.errorTint,
        contentColor = IxnetraTheme.colors.onErrorTint,
    ) {
        Text(message, Modifier.padding(IxnetraTheme.spacing.md), style = MaterialTheme.typography.bodyMedium)
    }
}

/** Cápsula "Activo" / "Inactivo". */
@Composable
fun CatalogoStatusCapsule(active: Boolean) {
    // RoundedCornerShape(50) is a 50 percent corner, which makes a pill; inactive items get
    // neutral surface colors, not an error tone.
    Surface(
        shape = RoundedCornerShape(50),
        color = if (active) IxnetraTheme.colors.successTint else MaterialTheme.colorScheme.surfaceVariant,
        contentColor = if (active) IxnetraTheme.colors.onSuccessTint else MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        Text(
            if (active) "Activo" else "Inactivo",
            Modifier.padding(horizontal = IxnetraTheme.spacing.sm, vertical = 2.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
