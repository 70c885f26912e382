package com.ixnetra.pos.core.model

/**
 * Estados del PendingPayment.
 */
enum class PendingStatus {
    /**
     * Name equals PendingPayment.status default "PENDING"; renaming breaks that match.
     */
    PENDING,
    SYNCED,
    FAILED,
}
