/*
 * Checks that PlanManager reads the plan tier and exemption through the settings lambda on every
 * query, and that role names map to permissions.
 */
package com.ixnetra.pos.core.auth

import com.ixnetra.pos.core.printing.PosSettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Plan gating read from the cached settings, and the role permission matrix. */
class PlanAndPermissionsTest {
    @Test
    fun `the lowest tier blocks paid features until the venue is exempt`() {
        var settings = PosSettings(planTier = "free")
        // The lambda reads the mutable settings variable, so each reassignment below is seen by
        // the same PlanManager.
        val plan = PlanManager { settings }
        assertEquals(PlanTier.FREE, plan.tier)
        // CHATBOT is available on the free tier, while RESERVATIONS and CFDI need an upgrade.
        assertTrue(plan.hasFeature("CHATBOT"))
        assertTrue(plan.requiresUpgrade("RESERVATIONS"))
        assertEquals("Pro", plan.requiredTierLabel("RESERVATIONS"))
        assertTrue(plan.requiresUpgrade("CFDI"))

        settings = PosSettings(planTier = "PRO")
        assertTrue(plan.hasFeature("RESERVATIONS"))
        assertFalse(plan.hasFeature("INVENTORY_TRACKING"))

        // Exemption alone unlocks a feature the PRO tier lacks.
        settings = settings.copy(planExempt = true)
        assertTrue(plan.hasFeature("INVENTORY_TRACKING"))

        // A tier the POS does not know yet (or none) does not block.
        settings = PosSettings(planTier = "ENTERPRISE")
        // An unknown tier gives a null tier and blocks nothing.
        assertNull(plan.tier)
        assertTrue(plan.hasFeature("CFDI"))
        assertNull(plan.requiredTierLabel("NO_SUCH_FEATURE"))
    }

    @Test
    fun `managers and above pass the manager checks, hosts only reservations`() {
        // roleOf trims and ignores case; "owner" and "SUPERADMIN" both map to ADMIN, while
        // "CASHIER" and null fall to STAFF.
        assertEquals(listOf(Role.ADMIN, Role.ADMIN, Role.MANAGER, Role.STAFF, Role.STAFF), listOf("owner", " SUPERADMIN ", "MANAGER", "CASHIER", null).map(::roleOf))
        assertTrue(Permissions.canRefund("OWNER"))
        assertTrue(Permissions.canVoid("manager"))
        assertFalse(Permissions.canDiscount("CASHIER"))
        assertFalse(Permissions.canRedeemLoyalty("WAITER"))
        assertTrue(Permissions.canReservations("host"))
        assertFalse(Permissions.canEditFloor("HOST"))
    }
}
