/*
 * Reporting widgets built with Compose: a bar chart, metric cards, breakdown rows with a fill bar,
 * and numbered list rows. Each one lays out values it is given, already formatted as strings or
 * numbers. They keep no state, so they can be called in any order. Bar heights and fill widths are
 * clamped to 0..1, so values out of range cannot overflow their boxes.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.components.IxnetraCard
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Una barra del gráfico: etiqueta y valor. */
data class Bar(val label: String, val value: Double)

/** Gráfico de barras verticales, cada una proporcional al valor más alto. */
@Composable
fun BarChart(bars: List<Bar>, modifier: Modifier = Modifier) {
    /**
     * An empty list shows a placeholder instead of the chart, which also keeps maxOf below from
     * failing on an empty list.
     */
    if (bars.isEmpty()) {
        Text("Sin datos", modifier, color = MaterialTheme.colorScheme.onSurfaceVariant)
        return
    }
    /**
     * The largest value is the divisor; when it is zero or negative, 1.0 is used instead so the
     * division stays defined.
     */
    val max = bars.maxOf { it.value }.takeIf { it > 0 } ?: 1.0
    /**
     * The bars sit on the bottom edge, and each column takes an equal share of the width through
     * weight.
     */
    Row(modifier.height(160.dp), horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xxs), verticalAlignment = Alignment.Bottom) {
        bars.forEach { b ->
            Column(Modifier.weight(1f).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Bottom) {
                // Height is value over max, clamped to 0..1, times 0.85, which leaves room below
                // the bar for the label; values 50 and 200 give 0.25 and 1.0, so the bars are
                // about 21% and 85% of the 160dp column.
                Box(
                    Modifier.fillMaxWidth().fillMaxHeight((b.value / max).toFloat().coerceIn(0f, 1f) * 0.85f)
                        .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp)).background(MaterialTheme.colorScheme.primary),
                )
                // Labels stay on one line and are cut off at the edge, with no ellipsis.
                Text(b.label, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Clip,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Tarjeta de una métrica; con [emphasis] el valor va en el color primario. */
@Composable
fun MetricCard(label: String, value: String, modifier: Modifier = Modifier, emphasis: Boolean = false) {
    IxnetraCard(modifier) {
        Column {
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Emphasis changes only the value's color.
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold,
                color = if (emphasis) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
        }
    }
}

/** Fila de desglose: etiqueta, valor y una barra con la fracción (0..1) del total. */
@Composable
fun BreakdownRow(label: String, value: String, fraction: Float) {
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth()) {
            Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        }
        Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(MaterialTheme.colorScheme.surfaceVariant)) {
            // The inner box fills the clamped fraction of the track width, so 1.4 draws a full bar
            // and -0.2 an empty one.
            Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).fillMaxHeight().background(MaterialTheme.colorScheme.primary))
        }
    }
}

/** Fila de una lista ordenada: posición, nombre, subtítulo opcional y valor. */
@Composable
fun RankedRow(rank: Int, name: String, subtitle: String?, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = IxnetraTheme.spacing.xxs), verticalAlignment = Alignment.CenterVertically) {
        // A fixed 28dp rank column keeps names aligned from row to row.
        Text("$rank", Modifier.width(28.dp), fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.bodyMedium)
            // The subtitle line is drawn only when it is not null.
            subtitle?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}
