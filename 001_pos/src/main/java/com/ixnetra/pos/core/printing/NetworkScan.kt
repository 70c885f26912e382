package com.ixnetra.pos.core.printing

import kotlin.math.max

/**
 * Helpers puros de auto-descubrimiento de impresoras por IP:9100.
 *
 * Calcula los hosts a probar en la subred del dispositivo, acotando el barrido
 * como mucho a su /24 (~254 hosts) aunque el SO reporte una máscara más amplia.
 */
object NetworkScan {

    /**
     * Hosts a sondear en el rango que contiene [ipv4] con [prefixLength] (máscara de
     * red). Como mucho la /24 del dispositivo; la IP local se excluye. Devuelve vacío
     * si la entrada no es una IPv4 válida con un prefixLength razonable (8..30).
     */
    fun subnetHosts(ipv4: String, prefixLength: Int): List<String> {
        if (prefixLength !in 8..30) return emptyList()
        val ip = parseIpv4(ipv4) ?: return emptyList()
        // Un prefijo más amplio que /24 se acota a la propia /24; uno más estrecho se respeta.
        val bits = max(prefixLength, 24)
        // The mask is kept to 32 bits in a Long, so the shift never spills into the sign. With /24
        // the mask is 0xFFFFFF00.
        val mask = (0xFFFFFFFFL shl (32 - bits)) and 0xFFFFFFFFL
        val network = ip and mask
        val broadcast = network or (mask.inv() and 0xFFFFFFFFL)
        val hosts = ArrayList<String>((broadcast - network - 1).toInt().coerceAtLeast(0))
        var addr = network + 1
        while (addr < broadcast) {
            if (addr != ip) hosts.add(dottedQuad(addr))
            addr++
        }
        return hosts
    }

    /** IPv4 → entero sin signo, o null si no es una dirección válida de 4 octetos. */
    private fun parseIpv4(ipv4: String): Long? {
        val parts = ipv4.split(".")
        if (parts.size != 4) return null
        var value = 0L
        for (part in parts) {
            // Up to three digits only, so toInt cannot overflow, and signs such as "+1" are
            // rejected.
            if (part.isEmpty() || part.length > 3 || !part.all { it.isDigit() }) return null
            val octet = part.toInt()
            if (octet > 255) return null
            value = (value shl 8) or octet.toLong()
        }
        return value
    }

    private fun dottedQuad(address: Long): String {
        return "${(address shr 24) and 0xFFL}.${(address shr 16) and 0xFFL}." +
            "${(address shr 8) and 0xFFL}.${address and 0xFFL}"
    }
}
