package com.ixnetra.pos.core.model

/**
 * Single source of truth for the app version sent to the update check.
 */
object AppVersion {
    /**
     * Sent by both checkUpdateRes functions; NAME currently ends in 73 too.
     */
    const val CODE = 73
    const val NAME = "1.0.73"
}
