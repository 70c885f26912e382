package com.ixnetra.pos.core.model

/**
 * The app versionName and versionCode.
 */
object AppVersion {
    /**
     * CODE matches NAME's last number (57); change both together.
     */
    const val NAME = "1.0.57"
    const val CODE = 57
}
