package com.ixnetra.pos.ui.shell

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.model.newIdempotencyId
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrinterConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Each helper copies settings with one field replaced and passes the copy to onSettingsChange.
 */
internal fun updatePrinterConfig(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, cfg: PrinterConfig) = onSettingsChange(settings.copy(printer = cfg))
internal fun updateSecondaryPrinterConfig(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, cfg: PrinterConfig) = onSettingsChange(settings.copy(secondaryPrinter = cfg))
internal fun updateEnabledFlag(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, enabled: Boolean) = onSettingsChange(settings.copy(secondaryEnabled = enabled))
/**
 * Always stores 0 ahead of the parsed values, so [10, 15, 20] is saved as [0, 10, 15, 20]. A
 * parsed 0 still appears twice.
 */
internal fun updatePercentages(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, parsed: List<Int>) = onSettingsChange(settings.copy(tipsPercentages = listOf(0) + parsed))
internal fun updateFlagA(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(repeatBiometricBeforeAutoCharge = value))
internal fun updateFlagB(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(requireBiometricForRefund = value))
internal fun updateFlagC(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(requireBiometricForLogin = value))
internal fun updateMessage(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: String?) = onSettingsChange(settings.copy(smsMessage = value))
internal fun updateMinimum(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Int) = onSettingsChange(settings.copy(manualTipMinimumCents = value))
internal fun updateFlagD(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(autoChargeEnabled = value))

// Generates a fresh desktop serial and binds it in the background.
internal fun bindDesktopSerial(
  scope: CoroutineScope,
  bindError: MutableState<String?>,
  onSettingsChange: (PosSettings) -> Unit,
  settings: PosSettings,
  venue: Venue,
  api: IxnetraApi,
  token: String?,
  bindSuccessSerial: MutableState<String?>,
) {
  // Clears the previous attempt's error before the new bind starts.
  bindError.value = null
  // Locale.ROOT keeps the uppercasing the same on every device locale. take(10) returns the whole
  // id if it is shorter than 10 characters.
  val newSerial = "DESKTOP-" + newIdempotencyId().take(10).uppercase(Locale.ROOT)
  // The serial is fixed before launching, so the whole routine uses one value. This call returns
  // without waiting for the bind.
  scope.launch {
    bindDesktopSerialRoutine(
      onSettingsChange = onSettingsChange,
      settings = settings,
      venue = venue,
      newSerial = newSerial,
      api = api,
      token = token,
      bindSuccessSerial = bindSuccessSerial,
      bindError = bindError,
    )
  }
}
