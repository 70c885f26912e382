package com.ixnetra.pos.core.auth

/**
 * Rol del usuario en el venue, ordenado de menor a mayor privilegio (roleOf()).
 */
enum class Role { STAFF, MANAGER, ADMIN }
