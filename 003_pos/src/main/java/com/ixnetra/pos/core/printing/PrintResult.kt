package com.ixnetra.pos.core.printing

/** Outcome of a print operation. */
sealed class PrintResult {
 data object Ok : PrintResult()
 /**
  * The message is the only failure detail passed back to the caller.
  */
 data class Error(val message: String) : PrintResult()
}
