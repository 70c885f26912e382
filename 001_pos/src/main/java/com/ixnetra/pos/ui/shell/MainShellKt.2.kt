package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.printing.PosSettings

internal fun updateEnabledFlag(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, enabled: Boolean) = onSettingsChange(settings.copy(secondaryEnabled = enabled))
internal fun updateFlagA(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(repeatBiometricBeforeAutoCharge = value))
internal fun updateFlagB(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(requireBiometricForRefund = value))
internal fun updateFlagC(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(requireBiometricForLogin = value))
internal fun updateMessage(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: String?) = onSettingsChange(settings.copy(smsMessage = value))
internal fun updateMinimum(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Int) = onSettingsChange(settings.copy(manualTipMinimumCents = value))
internal fun updateFlagD(settings: PosSettings, onSettingsChange: (PosSettings) -> Unit, value: Boolean) = onSettingsChange(settings.copy(autoChargeEnabled = value))
