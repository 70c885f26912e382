package com.ixnetra.pos.core.model

/** The app's version name and version code. */
object AppVersion {
    const val NAME = "1.0.22"
    /**
     * CODE matches NAME's last number here: 22 for 1.0.22.
     */
    const val CODE = 22
}
