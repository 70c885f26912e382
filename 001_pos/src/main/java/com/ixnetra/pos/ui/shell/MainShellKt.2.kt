/*
 * Each helper copies the given PosSettings with one field replaced and passes the new copy to
 * onSettingsChange, leaving the passed object itself unchanged. Every other field comes from the
 * settings argument, so callers must pass the latest settings or earlier edits made from a stale
 * copy are lost.
 */
package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrinterConfig

internal fun updatePrinterConfig(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, cfg: PrinterConfig) = onSettingsChange(settings.copy(printer = cfg))
/**
 * Changing the secondary printer config does not switch it on; secondaryEnabled is set separately
 * through updateEnabledFlag.
 */
internal fun updateSecondaryPrinterConfig(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, cfg: PrinterConfig) = onSettingsChange(settings.copy(secondaryPrinter = cfg))
internal fun updateEnabledFlag(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, enabled: Boolean) = onSettingsChange(settings.copy(secondaryEnabled = enabled))
/**
 * The stored list always starts with 0 ahead of the parsed values, so [15, 18, 20] becomes [0, 15,
 * 18, 20]; an empty list yields [0], and a 0 already in parsed appears twice.
 */
internal fun updatePercentages(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, parsed: List<Int>) = onSettingsChange(settings.copy(tipsPercentages = listOf(0) + parsed))
internal fun updateFlagA(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(repeatBiometricBeforeAutoCharge = value))
internal fun updateFlagB(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(requireBiometricForRefund = value))
internal fun updateFlagC(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(requireBiometricForLogin = value))
/**
 * A null value replaces the previous message instead of keeping it.
 */
internal fun updateMessage(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: String?) = onSettingsChange(settings.copy(smsMessage = value))
internal fun updateMinimum(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Int) = onSettingsChange(settings.copy(manualTipMinimumCents = value))
internal fun updateFlagD(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(autoChargeEnabled = value))
