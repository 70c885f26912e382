package com.ixnetra.pos.core.auth

import com.ixnetra.pos.core.printing.PosSettings

/** Verificaciones de plan, puras, sobre las settings cacheadas. */
class PlanManager(private val settings: () -> PosSettings) {
    /**
     * The settings lambda runs on every read, so updated cached settings take effect without a new
     * PlanManager.
     */
    val tier: PlanTier? get() = PlanTier.fromStorage(settings().planTier)
    fun isExempt(): Boolean = settings().planExempt

    /** ¿El venue tiene este feature en su plan actual? Permisivo si exento o aún sin plan conocido. */
    fun hasFeature(code: String): Boolean {
        // Order matters: exemption wins before the tier is read. An unknown tier or an unmapped
        // code also grants the feature, so only a known tier below a mapped minimum denies.
        if (isExempt()) return true
        val current = tier ?: return true
        val required = FEATURE_REQUIRED_TIER[code] ?: return true
        return current.rank >= required.rank
    }

    /** ¿Hace falta un upgrade? Lo contrario de hasFeature. */
    fun requiresUpgrade(code: String): Boolean = !hasFeature(code)

    /** Etiqueta del plan mínimo para nombrar al usuario qué plan necesita. */
    fun requiredTierLabel(code: String): String? = FEATURE_REQUIRED_TIER[code]?.displayLabel

    /**
     * Keys match exactly and case-sensitively. A code absent here is always allowed and has no
     * label.
     */
    companion object {
        /** Nivel mínimo de plan requerido por cada feature. */
        val FEATURE_REQUIRED_TIER: Map<String, PlanTier> = mapOf(
            "CHATBOT" to PlanTier.FREE,
            "RESERVATIONS" to PlanTier.PRO,
            "PROMOTIONS" to PlanTier.PRO,
            "REFERRAL_PROGRAM" to PlanTier.PRO,
            "ADVANCED_REPORTS" to PlanTier.PRO,
            "AVAILABLE_BALANCE" to PlanTier.PRO,
            "AI_ASSISTANT_BUBBLE" to PlanTier.PRO,
            "LOYALTY_PROGRAM" to PlanTier.PRO,
            "ONLINE_ORDERING" to PlanTier.PRO,
            "BANK_RECONCILIATION" to PlanTier.PRO,
            "BANKING_HUB" to PlanTier.PRO,
            "VENUE_AUDIT_LOG" to PlanTier.PRO,
            "CFDI" to PlanTier.PREMIUM,
            "INVENTORY_TRACKING" to PlanTier.PREMIUM,
            "COMMISSIONS" to PlanTier.PREMIUM,
            "ATTENDANCE_TRACKING" to PlanTier.PREMIUM,
            "SERIALIZED_INVENTORY" to PlanTier.PREMIUM,
            "AUTO_REORDER" to PlanTier.PREMIUM,
            "TRANSACTION_EXPORT" to PlanTier.PREMIUM,
        )
    }
}
