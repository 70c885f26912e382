/*
 * Turns a weight that a scale or the cashier types into kilograms, prices it and shows it in a
 * side flyout before the product is added. The text in the weight field is the only state. On each
 * recomposition it goes through parseWeightKg and then weightTotalCents, and the results drive the
 * preview, the error message and the add button. The on-screen keypad reads and writes that same
 * text through lambdas. Enter or the button calls submit, which parses the text again, passes the
 * kilograms to onAdd and then closes the panel.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.formatWeightKg
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.core.model.priceInCents
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.components.keyboard.IxnetraNumericKeypad
import com.ixnetra.pos.designsystem.components.keyboard.TouchKeyboardController
import com.ixnetra.pos.designsystem.components.keyboard.TouchKeyboardKind
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/** Allowed POS-entered weight range. */
const val MIN_WEIGHT_KG = 0.001
/**
 * Not referenced by parseWeightKg, which checks the same bounds as whole grams (1..99999); here
 * they only feed the error message.
 */
const val MAX_WEIGHT_KG = 99.999

/**
 * Parse a captured weight string to kilograms. Commas count as decimal points and every character other
 * than digits and '.' is dropped. The value is kg, or grams when [gramsMode] is set (e.g. "435" = 0.435 kg).
 * Returns null for anything unparseable or outside [MIN_WEIGHT_KG]..[MAX_WEIGHT_KG].
 */
fun parseWeightKg(raw: String, gramsMode: Boolean = false): Double? {
  // Example: "1,250 kg" becomes "1.250 kg" after the comma swap and "1.250" after filtering. Signs
  // are dropped too, so "-2" parses as 2.
  val numeric =
    raw
      .trim()
      .replace(',', '.')
      .filter { it.isDigit() || it == '.' }
  if (numeric.isEmpty() || numeric.count { it == '.' } > 1) return null
  // Catches leftovers such as a lone "." that pass the checks above but are not numbers.
  val value = numeric.toDoubleOrNull() ?: return null
  // In grams mode, "435" gives 0.435 kg; otherwise "435" is 435 kg and fails the range check
  // below.
  val kg = if (gramsMode) value / 1000.0 else value
  // Round to whole grams.
  val milli = (kg * 1000).roundToLong()
  // The bounds apply after rounding. 0.0004 kg rounds to 0 g and is rejected; 1.2346 kg rounds to
  // 1235 g and passes; 100 kg gives 100000 g and is rejected.
  if (milli !in 1..99999) return null
  // The result is always a whole number of grams expressed in kilograms, so the preview, the total
  // and onAdd all use the same rounded weight.
  return milli / 1000.0
}

/** Total in cents for a weight at a per-kg price, rounded once. */
fun weightTotalCents(
  weightKg: Double,
  unitPriceCents: Int,
): Int = (weightKg * unitPriceCents).roundToInt()

/**
 * Right-side flyout that captures the weight of a product sold by weight before it is added.
 *
 * [gramsMode] treats the typed value as grams (435 = 0.435 kg). [onAdd] receives the weight in KILOGRAMS.
 */
@Composable
fun WeightCapturePanel(
  product: Product,
  gramsMode: Boolean,
  onAdd: (Double) -> Unit,
  onDismiss: () -> Unit,
) {
  val scheme = MaterialTheme.colorScheme
  val spacing = IxnetraTheme.spacing

  // Keyed on product.id, so opening the panel for another product starts again from an empty
  // field.
  var weightText by remember(product.id) { mutableStateOf("") }
  val weightFocus = remember { FocusRequester() }
  // The scale types into the focused field, so claim focus on open and on every product change.
  LaunchedEffect(product.id) { weightFocus.requestFocus() }

  // Keep the on-screen numeric keypad bound to the weight field whenever it is hidden.
  val keypad = remember { TouchKeyboardController() }
  // Runs again each time the keypad visibility flips. When the keypad is hidden it rebinds the
  // keypad with a getter and setter that close over weightText, so keypad input lands in the same
  // state the text field shows.
  LaunchedEffect(keypad.visible) {
    if (!keypad.visible) {
      keypad.request("weight-capture", TouchKeyboardKind.NUMERIC, { weightText }, { weightText = it })
    }
  }

  // Worked out again on every recomposition. It is null when the field is blank or the text fails
  // parsing or the range check.
  val weightKg = parseWeightKg(weightText, gramsMode)
  // Example: 0.435 kg at 1990 cents/kg is 865.65, which rounds once to 866 cents.
  val totalCents = weightKg?.let { weightTotalCents(it, product.priceInCents) }
  // An empty or blank field is not invalid. It shows neither the error nor a total, and the add
  // button stays disabled because weightKg is null.
  val invalid = weightText.isNotBlank() && weightKg == null

  // Scrim; tapping outside the panel dismisses.
  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(Color.Black.copy(alpha = 0.30f))
      .clickable(onClick = onDismiss),
  ) {
    // The panel is pinned to the end edge, 400 dp wide and full height, over the dimmed scrim.
    Box(
      modifier = Modifier
        .align(Alignment.CenterEnd)
        .width(400.dp)
        .fillMaxHeight()
        .shadow(8.dp)
        .background(scheme.surface)
        .clickable(enabled = false) {},
    ) {
      Column(modifier = Modifier.fillMaxSize()) {
        // Header — price per kg, product name and a close button.
        Row(
          verticalAlignment = Alignment.CenterVertically,
          modifier = Modifier
            .fillMaxWidth()
            .padding(spacing.xl),
        ) {
          Column(modifier = Modifier.weight(1f)) {
            Text(
              text = "${moneyCents(product.priceInCents)}/kg",
              style = MaterialTheme.typography.headlineMedium.copy(fontFeatureSettings = "tnum"),
              fontWeight = FontWeight.Bold,
              color = scheme.onSurface,
            )
            Text(
              text = product.name,
              style = MaterialTheme.typography.titleLarge,
              color = scheme.onSurface,
            )
          }
          // The round close button calls the same onDismiss as a tap on the scrim.
          Box(
            modifier = Modifier
              .align(Alignment.Top)
              .size(48.dp)
              .clip(RoundedCornerShape(50))
              .background(scheme.surfaceVariant)
              .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
          ) {
            Icon(Icons.Filled.Close, contentDescription = "Cerrar", modifier = Modifier.size(18.dp))
          }
        }
        HorizontalDivider()

        // weight(1f) gives the scrolling body the space between the header and the bottom button,
        // so the add button stays on screen however tall the body gets.
        Column(
          modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState()) // scrolls on small screens
            .padding(spacing.xl),
        ) {
          Text(text = "Peso", style = MaterialTheme.typography.titleSmall, color = scheme.onSurface)
          Spacer(Modifier.height(spacing.sm))
          val fieldShape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg)
          // Unit suffix shown next to the field: "g" in grams mode, "kg" otherwise.
          val fieldUnit = if (gramsMode) "g" else "kg"
          // The border turns to the error colour while the text is invalid and is primary
          // otherwise, including when the field is empty.
          Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
              .fillMaxWidth()
              .heightIn(min = 64.dp)
              .clip(fieldShape)
              .background(scheme.onSurface.copy(alpha = 0.06f))
              .border(2.dp, if (invalid) scheme.error else scheme.primary, fieldShape)
              .padding(horizontal = spacing.lg),
          ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
              // The placeholder sits in the same Box under the field and shows only while the text
              // is empty.
              if (weightText.isEmpty()) {
                Text(
                  text = if (gramsMode) "Peso (g)" else "Peso (kg)",
                  style = MaterialTheme.typography.headlineSmall,
                  color = scheme.onSurfaceVariant,
                )
              }
              // The key handler reports a key as handled only on a key-down Enter that submit
              // accepted. Key-ups, other keys and Enter on bad text return false and go on to the
              // field.
              BasicTextField(
                value = weightText,
                onValueChange = { weightText = it },
                textStyle = MaterialTheme.typography.headlineSmall.copy(
                  color = scheme.onSurface,
                  fontFeatureSettings = "tnum",
                ),
                cursorBrush = SolidColor(scheme.primary),
                singleLine = true,
                modifier = Modifier
                  .fillMaxWidth()
                  .testTag("weight-input")
                  .focusRequester(weightFocus)
                  // The scale wedge ends its input with Enter — Enter adds (if valid).
                  .onPreviewKeyEvent { event ->
                    event.type == KeyEventType.KeyDown &&
                      (event.key == Key.Enter || event.key == Key.NumPadEnter) &&
                      submit(gramsMode, onAdd, onDismiss, weightText)
                  },
              )
            }
            Text(fieldUnit, style = MaterialTheme.typography.titleMedium, color = scheme.onSurfaceVariant)
          }
          Spacer(Modifier.height(spacing.xs))
          Text(
            // The hint depends on the unit the scale types.
            text = if (gramsMode) {
              "La báscula escribe el peso en gramos y Enter lo agrega (435 = 0.435 kg). También puedes teclearlo."
            } else {
              "La báscula escribe el peso y Enter lo agrega. También puedes teclearlo."
            },
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
          )
          Spacer(Modifier.height(spacing.md))

          // The error and the total preview are exclusive. The total shows only when parsing
          // succeeded, and the null check on totalCents lets it be used without a cast.
          if (invalid) {
            Text(
              text = "Peso inválido — captura entre ${formatWeightKg(MIN_WEIGHT_KG)} y " +
                "${formatWeightKg(MAX_WEIGHT_KG)} kg",
              style = MaterialTheme.typography.bodyMedium,
              color = scheme.error,
            )
          } else if (weightKg != null && totalCents != null) {
            // Weight × unit price, then the total.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
              Text(
                text = "${formatWeightKg(weightKg)} kg × ${moneyCents(product.priceInCents)}/kg",
                style = MaterialTheme.typography.bodyMedium.copy(fontFeatureSettings = "tnum"),
                color = scheme.onSurfaceVariant,
                modifier = Modifier.weight(1f),
              )
              Text(
                text = moneyCents(totalCents),
                style = MaterialTheme.typography.titleLarge.copy(fontFeatureSettings = "tnum"),
                fontWeight = FontWeight.SemiBold,
                color = scheme.onSurface,
              )
            }
          }

          // Out-of-stock warning only; adding is not blocked.
          val stock = product.availableQuantity
          // trackInventory is compared with true, so null counts as not tracked. A null stock also
          // shows no warning, and only zero or a negative stock shows it.
          if (product.trackInventory == true && stock != null && stock <= 0) {
            Spacer(Modifier.height(spacing.sm))
            Text(
              text = "⚠ Sin existencias — el cobro puede ser rechazado",
              style = MaterialTheme.typography.labelMedium,
              color = scheme.error,
            )
          }

          // On-screen numeric keypad for typing the weight without a scale.
          Spacer(Modifier.height(spacing.lg))
          // The keypad is driven by the same controller that the effect above binds to weightText.
          IxnetraNumericKeypad(
            keypad,
            Modifier
              .fillMaxWidth()
              .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.lg)),
          )
        }

        HorizontalDivider()
        // Enabled only when the current text parses. The label adds the total once one can be
        // worked out, for example "Agregar • " followed by the formatted cents.
        PrimaryButton(
          text = totalCents?.let { "Agregar • ${moneyCents(it)}" } ?: "Agregar",
          onClick = { submit(gramsMode, onAdd, onDismiss, weightText) },
          enabled = weightKg != null,
          modifier = Modifier.padding(spacing.xl),
          fullWidth = true,
        )
      }
    }
  }
}

/**
 * Shared by the Enter key and the button. It parses the text it is given instead of reusing
 * weightKg, so both paths apply the same rules to the text at the moment of the call.
 */
private fun submit(
  gramsMode: Boolean,
  onAdd: (Double) -> Unit,
  onDismiss: () -> Unit,
  weightText: String,
): Boolean {
  // On unparseable text nothing is added, the panel stays open and the caller receives false.
  val kg = parseWeightKg(weightText, gramsMode) ?: return false
  onAdd(kg)
  // onAdd always runs before the panel is dismissed, and true tells the key handler the Enter was
  // consumed.
  onDismiss()
  return true
}
