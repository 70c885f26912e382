package com.ixnetra.pos.ui.shell

/** Mutable last-activity stamp, volatile so reads see a fresh value across threads. */
internal class IdleStamp(@Volatile var atMillis: Long)
