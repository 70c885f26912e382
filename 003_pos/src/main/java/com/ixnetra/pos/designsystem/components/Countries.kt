/*
 * Holds a fixed table of countries for the phone picker and exposes it in display order through
 * all, while byIso resolves a stored ISO code back to an entry. all is built once, when the object
 * is first used, by appending the name-sorted others to pinned. Both lists must therefore stay
 * declared above it. byIso searches all and falls back to the first pinned entry, so callers
 * always get a Country.
 */
package com.ixnetra.pos.designsystem.components

/**
 * Curated country registry for the phone picker sheet.
 *
 * The pinned countries always come first, in their declared order; the
 * rest follow sorted by name.
 */
object Countries {

    /**
     * Order here is display order, and the first entry, México, is also what byIso returns for
     * null or unknown codes.
     */
    val pinned = listOf(
        Country(isoCode = "MX", dialCode = "52", flag = "🇲🇽", name = "México"),
        Country(isoCode = "US", dialCode = "1", flag = "🇺🇸", name = "Estados Unidos"),
        Country(isoCode = "CA", dialCode = "1", flag = "🇨🇦", name = "Canadá"),
        Country(isoCode = "ES", dialCode = "34", flag = "🇪🇸", name = "España"),
    )

    /**
     * Declared order does not matter, because all sorts these by name with plain string
     * comparison: Reino Unido comes before República Dominicana since 'e' sorts before 'p'. Dial
     * codes repeat, for example 1 for DO and PR, so lookups go by isoCode.
     */
    val others = listOf(
        Country(isoCode = "AR", dialCode = "54", flag = "🇦🇷", name = "Argentina"),
        Country(isoCode = "BO", dialCode = "591", flag = "🇧🇴", name = "Bolivia"),
        Country(isoCode = "BR", dialCode = "55", flag = "🇧🇷", name = "Brasil"),
        Country(isoCode = "CL", dialCode = "56", flag = "🇨🇱", name = "Chile"),
        Country(isoCode = "CO", dialCode = "57", flag = "🇨🇴", name = "Colombia"),
        Country(isoCode = "CR", dialCode = "506", flag = "🇨🇷", name = "Costa Rica"),
        Country(isoCode = "CU", dialCode = "53", flag = "🇨🇺", name = "Cuba"),
        Country(isoCode = "DO", dialCode = "1", flag = "🇩🇴", name = "República Dominicana"),
        Country(isoCode = "EC", dialCode = "593", flag = "🇪🇨", name = "Ecuador"),
        Country(isoCode = "SV", dialCode = "503", flag = "🇸🇻", name = "El Salvador"),
        Country(isoCode = "GT", dialCode = "502", flag = "🇬🇹", name = "Guatemala"),
        Country(isoCode = "HN", dialCode = "504", flag = "🇭🇳", name = "Honduras"),
        Country(isoCode = "NI", dialCode = "505", flag = "🇳🇮", name = "Nicaragua"),
        Country(isoCode = "PA", dialCode = "507", flag = "🇵🇦", name = "Panamá"),
        Country(isoCode = "PY", dialCode = "595", flag = "🇵🇾", name = "Paraguay"),
        Country(isoCode = "PE", dialCode = "51", flag = "🇵🇪", name = "Perú"),
        Country(isoCode = "PR", dialCode = "1", flag = "🇵🇷", name = "Puerto Rico"),
        Country(isoCode = "UY", dialCode = "598", flag = "🇺🇾", name = "Uruguay"),
        Country(isoCode = "VE", dialCode = "58", flag = "🇻🇪", name = "Venezuela"),
        Country(isoCode = "FR", dialCode = "33", flag = "🇫🇷", name = "Francia"),
        Country(isoCode = "DE", dialCode = "49", flag = "🇩🇪", name = "Alemania"),
        Country(isoCode = "GB", dialCode = "44", flag = "🇬🇧", name = "Reino Unido"),
        Country(isoCode = "IT", dialCode = "39", flag = "🇮🇹", name = "Italia"),
        Country(isoCode = "PT", dialCode = "351", flag = "🇵🇹", name = "Portugal"),
        Country(isoCode = "JP", dialCode = "81", flag = "🇯🇵", name = "Japón"),
        Country(isoCode = "CN", dialCode = "86", flag = "🇨🇳", name = "China"),
        Country(isoCode = "IN", dialCode = "91", flag = "🇮🇳", name = "India"),
        Country(isoCode = "AU", dialCode = "61", flag = "🇦🇺", name = "Australia"),
    )

    /** The full list — pinned first, then the others sorted by name. */
    val all: List<Country> = pinned + others.sortedBy { it.name }

    /** Looks up a country by ISO code (case-insensitive); falls back to the first pinned country. */
    fun byIso(iso: String?): Country {
        // Normalises the input so "mx" matches "MX"; a null iso stays null and so matches no
        // entry.
        val upper = iso?.uppercase()
        // The first match wins; "ZZ" or null yields México.
        return all.firstOrNull { it.isoCode == upper } ?: pinned.first()
    }
}
