package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.designsystem.components.IxnetraLoadingState
import com.ixnetra.pos.designsystem.components.hoverHighlight
import com.ixnetra.pos.designsystem.components.pressClickable
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.parseHexColor

/**
 * Catalog Categorías list: a card of rows — a color swatch badge, the category name
 * (subject line) and an optional description (secondary line). Tap a row to edit; the
 * "Nueva categoría" button creates one.
 *
 * @param loading whether the categories load is in flight.
 * @param error a load failure message, or null.
 * @param onAdd opens the new-category flow.
 */
@Composable
fun CategoryListPane(
    categories: List<MenuCategory>,
    loading: Boolean,
    error: String? = null,
    onAdd: () -> Unit,
    onEdit: (MenuCategory) -> Unit,
    modifier: Modifier = Modifier,
) {
    CatalogoPaneScaffold(modifier) {
        CatalogoPaneHeader("Categorías", "Nueva categoría", "Nueva categoría", onAdd, catalogoCountLabel(categories.size, "categoría", "categorías"))

        Spacer(Modifier.height(IxnetraTheme.spacing.xl))

        // Order matters: the spinner shows only while nothing is loaded yet, so a reload keeps the
        // current list on screen. A load error surfaces only when the list is empty; with
        // categories already present, the error is not shown and the list stays.
        when {
            // Each branch passes weight(1f) so the content fills the height below the header.
            loading && categories.isEmpty() ->
                IxnetraLoadingState("Cargando categorías...", Modifier.weight(1f))

            categories.isEmpty() && error != null ->
                CatalogoEmptyState("No se pudieron cargar", error, Modifier.weight(1f))

            categories.isEmpty() ->
                CatalogoEmptyState(
                    title = "Sin categorías",
                    message = "Crea la primera con el botón Nueva categoría.",
                    modifier = Modifier.weight(1f),
                )

            else -> CatalogoListCard(Modifier.weight(1f)) {
                // Keying by id keeps each row's remembered interaction source with its category
                // when the list reorders. Ids must be unique, since lazy lists reject duplicate
                // keys.
                items(categories, key = { it.id }) { category ->
                    CategoryRow(category = category, onClick = { onEdit(category) })
                    // The divider follows every row, including the last one.
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
            }
        }
    }
}

/**
 * One tappable category row. The whole row, padding included, is the click and hover target, and
 * its height never drops below catalogoRowMinHeight, even when there is no description.
 */
@Composable
private fun CategoryRow(category: MenuCategory, onClick: () -> Unit) {
    // hoverHighlight + pressClickable share one interaction source for the row's hover / press feel.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = catalogoRowMinHeight)
                .hoverHighlight(interactionSource)
                .pressClickable(interactionSource = interactionSource, onClick = onClick)
                .padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.md),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Color swatch badge. Fills with the category color (parseHexColor); an unparseable
        // color falls back to a neutral token so the circle still renders.
        val parsedColor = parseHexColor(category.color)
        val swatchColor: Color = parsedColor ?: MaterialTheme.colorScheme.outlineVariant
        Box(
            modifier = Modifier.size(28.dp).clip(CircleShape).background(swatchColor),
        )

        // Weight 1 gives the text column whatever width is left after the 28dp swatch and the
        // spacing, so long names and descriptions ellipsize instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            // Subject line — the category name.
            Text(
                text = category.name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Secondary line — the description, omitted when blank.
            category.description?.takeIf { it.isNotBlank() }?.let { description ->
                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
