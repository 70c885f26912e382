package com.ixnetra.pos.core.auth

/**
 * Rol efectivo a partir del texto crudo. Sin rol (nulo o vacío) se trata como STAFF;
 * cualquier rol no reconocido queda como STAFF.
 */
fun roleOf(raw: String?): Role = when (raw?.trim()?.uppercase()) {
    // Whitespace-only text trims to empty, so it also lands on STAFF.
    null, "" -> Role.STAFF
    "SUPERADMIN", "ADMIN", "OWNER" -> Role.ADMIN
    "MANAGER" -> Role.MANAGER
    else -> Role.STAFF
}

/**
 * Matriz de permisos por rol.
 */
object Permissions {
    /**
     * Checks compare Role declaration order, so reordering Role changes every permission here.
     * SUPERADMIN and OWNER pass as ADMIN; HOST maps to STAFF and fails.
     */
    fun canDiscount(role: String?) = roleOf(role) >= Role.MANAGER
    fun canVoid(role: String?) = roleOf(role) >= Role.MANAGER
    fun canRefund(role: String?) = roleOf(role) >= Role.MANAGER
    fun canComp(role: String?) = roleOf(role) >= Role.MANAGER
    fun canManageShift(role: String?) = roleOf(role) >= Role.MANAGER

    /** Gestionar el menú. */
    fun canManageMenu(role: String?) = roleOf(role) >= Role.MANAGER

    /** Editar el piso. */
    fun canEditFloor(role: String?) = roleOf(role) >= Role.MANAGER

    /** Reservaciones; HOST también puede operarlas. */
    fun canReservations(role: String?) = roleOf(role) >= Role.MANAGER || (role?.trim()?.uppercase() == "HOST")

    /** Gestionar inventario. */
    fun canManageInventory(role: String?) = roleOf(role) >= Role.MANAGER

    /** Lealtad: canjear recompensas. */
    fun canRedeemLoyalty(role: String?) = roleOf(role) >= Role.MANAGER

    /** Gestionar clientes. */
    fun canManageCustomers(role: String?) = roleOf(role) >= Role.MANAGER

    /** Gestionar el dispositivo. */
    fun canManageDevice(role: String?) = roleOf(role) >= Role.MANAGER
}
