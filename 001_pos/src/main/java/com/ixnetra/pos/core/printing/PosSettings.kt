package com.ixnetra.pos.core.printing

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Codifica siempre el valor de `autoPrintComandas`, aunque tenga su
 * valor por defecto (`true`).
 */
@Serializable
data class PosSettings(
    val receiptPrinter: PrinterConfig? = null,
    val kitchenPrinter: PrinterConfig? = null,
    val boundVenue: BoundVenue? = null,
    val deviceSerial: String? = null,
    val tipPercents: List<Int> = listOf(0, 10, 15, 20),
    /** Ofrecer propina al dividir la cuenta de una mesa. */
    val tipsEnabled: Boolean = true,
    val receiptFooterMessage: String? = null,
    val autoLockMinutes: Int = 0,
    val darkMode: Boolean = false,
    val touchMode: Boolean = true,
    val firstRunComplete: Boolean = false,
    val reservationsOnboardingDismissed: Boolean = false,
    /** Ya se respondió el aviso de configuración inicial ("Ir a Ajustes" / "Más tarde"). */
    val setupPromptDismissed: Boolean = false,
    /**
     * Plan comercial de la venue a la que está enlazado este POS.
     * Nulo mientras no se conozca.
     */
    val planTier: String? = null,
    /**
     * Si el usuario está exento de los límites del plan. `false` por defecto.
     */
    val planExempt: Boolean = false,
    /**
     * Configuración de impresión cacheada. Nula mientras no haya ninguna.
     */
    val cachedPrintConfig: CachedPrintConfig? = null,
    /**
     * Si las comandas de cocina se imprimen automáticamente o solo cuando
     * el cajero las pide a mano. El default es encendido.
     */
    @EncodeDefault(EncodeDefault.Mode.ALWAYS)
    val autoPrintComandas: Boolean = true,
    /**
     * Mantiene la ventana siempre por encima de las demás. El default es
     * apagado.
     */
    val alwaysOnTop: Boolean = false,
    /**
     * La báscula manda el peso en gramos en vez de kilogramos.
     */
    val scaleSendsGrams: Boolean = false,
    /**
     * Correo con el que se inició sesión la última vez. Vacío por defecto.
     */
    val lastLoginEmail: String = "",
    /** Imprime la comanda también al imprimir la cuenta. Apagado por defecto. */
    val emitComandaFromBill: Boolean = false,
    /** Opciones de impresión que escribe la pantalla de ajustes y que el escritorio no usa. */
    val autoConnect: Boolean = false,
    val btFavorites: List<String> = emptyList(),
    val printMethodPreference: String? = null,
    val printServerBuild: Int = 0,
    val printWifiDriverError: Boolean = false,
    val printAnnouncedSupported: Boolean = false,
)
